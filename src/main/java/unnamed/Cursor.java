/*
 * Tracks a cell on the battle map and draws a cursor image over that cell, or over the cell and
 * its four neighbours. Each method reaches the map through the global context and casts the
 * screen's scene to BattleState, so the cursor only works while a battle is showing. setCell turns
 * the cell into pixel coordinates for the single shared sprite, moveToCursor moves the camera to
 * the cell, and paint repositions that same sprite for each highlighted cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Cursor extends Point {

   /**
    * Becomes true only after the constructor has created and placed the sprite.
    */
   public boolean ready = false;
   private int mode;
   private PlainSprite cursorSprite;
   /**
    * The array returned by getTilePosition, shifted in place by half a tile in each direction.
    */
   public int[] screenPos;


   public Cursor(int cellX, int cellY, int mode) throws GameException {
      super(cellX, cellY);
      this.mode = mode;
      this.cursorSprite = new PlainSprite(ImageCache.getImage("cursor.png"));
      // setCell runs even though super already stored the cell, because it also computes screenPos
      // and places the sprite created on the line above.
      this.setCell(cellX, cellY);
      this.ready = true;
   }

   public final void setCell(int cellX, int cellY) {
      this.x = cellX;
      this.y = cellY;
      GameScreen screen = GameContext.getInstance().scene;
      BattleState battle = (BattleState)screen.scene;
      TileMap map = battle.level.map;
      this.screenPos = map.getTilePosition(this.x, this.y);
      // With 32x16 tiles, for example, the position moves 16 pixels left and 8 pixels up.
      this.screenPos[0] -= map.tileWidth / 2;
      this.screenPos[1] -= map.tileHeight / 2;
      this.cursorSprite.setPosition(this.screenPos[0] - screen.viewX, this.screenPos[1] - screen.viewY);
   }

   public final void moveToCursor() {
      GameScreen screen = GameContext.getInstance().scene;
      BattleState battle = (BattleState)screen.scene;
      TileMap map = battle.level.map;
      int[] pos = map.getTilePosition(this.x, this.y);
      screen.setCamera(pos[0], pos[1]);
      screen.render();
   }

   public final void paint(Graphics graphics) {
      GameScreen screen = GameContext.getInstance().scene;
      BattleState battle = (BattleState)screen.scene;
      TileMap map = battle.level.map;
      // Mode 1 marks one cell; any other mode marks a plus shape of five cells.
      if(this.mode == 1) {
         this.paintCell(graphics, this.x, this.y, map);
      } else {
         this.paintCell(graphics, this.x, this.y, map);
         this.paintCell(graphics, this.x + 1, this.y, map);
         this.paintCell(graphics, this.x - 1, this.y, map);
         this.paintCell(graphics, this.x, this.y + 1, map);
         this.paintCell(graphics, this.x, this.y - 1, map);
      }

   }

   /**
    * Moves the shared sprite, so after paint it rests on the last cell painted, not at screenPos.
    */
   private void paintCell(Graphics graphics, int cellX, int cellY, TileMap map) {
      GameScreen screen = GameContext.getInstance().scene;
      int[] pos = map.getTilePosition(cellX, cellY);
      if(pos[0] > 0) {
         this.cursorSprite.setPosition(pos[0] - screen.viewX, pos[1] - screen.viewY);
         this.cursorSprite.paint(graphics);
      }

   }
}
