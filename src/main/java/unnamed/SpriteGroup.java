/*
 * A layer that draws parallel arrays of sprites and map positions. It subtracts the view origin
 * from each position so the sprite lands in screen space, which means positions needs one entry
 * per sprite. update clears both arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteGroup extends ViewLayer {

   public PlainSprite[] sprites;
   public int[][] positions;


   public final void paint(Graphics graphics) throws GameException {
      GameScreen screen = GameContext.getInstance().scene;
      if(this.sprites != null) {
         for(int i = 0; i < this.sprites.length; ++i) {
            this.sprites[i].setPosition(this.positions[i][0] - screen.viewX, this.positions[i][1] - screen.viewY);
            this.sprites[i].paint(graphics);
         }
      }
   }

   /**
    * Unlike paint, this assumes sprites is set. It empties the slots but keeps the array.
    */
   public final void update() {
      for(int i = 0; i < this.sprites.length; ++i) {
         this.sprites[i] = null;
      }

      this.positions = null;
   }
}
