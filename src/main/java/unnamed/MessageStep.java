/*
 * A step that adds its message to the player's event list and marks itself finished, so the
 * sequencer moves on at once.
 */
package unnamed;

public final class MessageStep extends Step {

   private String message;

   public MessageStep(String message) {
      this.message = message;
      this.type = 114;
   }

   public final void execute() {
      Player player = GameContext.getInstance().saveData;
      player.events.addElement(this.message);
      this.finished = true;
   }

   public final void execute(int value) {}
}
