/*
 * Base for one action in a StepSequencer. runAndAdvance calls execute and, if the step has marked
 * itself finished, asks its sequence to run the next step. sequence must be set before running,
 * which the StepSequencer constructor does.
 */
package unnamed;

public abstract class Step {
   
   public char type;
   public StepSequencer sequence;
   public boolean finished = false;
   
   public abstract void execute() throws GameException;

   public final void runAndAdvance() throws GameException {
      this.execute();
      if(this.finished) {
         this.sequence.advance();
      }

   }

   public final void runAndAdvance(int value) throws GameException {
      this.execute(value);
      if(this.finished) {
         this.sequence.advance();
      }

   }

   public abstract void execute(int value) throws GameException;
   
}
