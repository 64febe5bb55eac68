package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpritePanel extends ViewLayer {

   private PlainSprite sprite;
   
   /**
    * The passed graphics is replaced by the screen's buffer graphics. sprite must be set before
    * painting.
    */
   public final void paint(Graphics graphics) throws GameException {
      GameScreen screen = GameContext.getInstance().scene;
      graphics = screen.getBufferGraphics();
      this.sprite.paint(graphics);
   }

   public final void update() {
      this.sprite = null;
      super.update();
   }
}
