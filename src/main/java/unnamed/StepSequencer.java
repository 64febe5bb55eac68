/*
 * Runs an array of steps in order. The constructor links every step to this sequencer and starts
 * the first one. Each step that finishes calls advance, which runs the next, so a chain of steps
 * that finish at once runs recursively. dispatch passes a value to the current step. After the
 * last step, finished is set and advance does nothing.
 */
package unnamed;

public final class StepSequencer {

   private Step[] steps;
   private int index;
   public boolean finished = false;

   public StepSequencer(Step[] steps) throws GameException {
      this.steps = steps;
      
      for(int i = 0; i < steps.length; ++i) {
         steps[i].sequence = this;
      }

      steps[0].runAndAdvance();

   }

   public final void dispatch(int value) throws GameException {
      this.steps[this.index].runAndAdvance(value);
   }

   public final void advance() throws GameException {
      System.out.println("finished is:" + this.index);
      if(!this.finished) {
         if(this.index != this.steps.length - 1) {
            ++this.index;
            this.steps[this.index].runAndAdvance();
         } else {
            this.finished = true;
         }
      }
   }

}
