/*
 * A tiled layer whose every move adds offset*5+50 pixels downward; for example, offset 2 lands 60
 * pixels lower than requested.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class OffsetTiledLayer extends TileGrid {

   public int offset;
   public boolean visible;

   public OffsetTiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight, int offset, boolean visible) {
      super(columns, rows, image, tileWidth, tileHeight);
      this.offset = offset;
      this.visible = visible;
   }

   public final void move(int dx, int dy) {
      super.move(dx, dy + this.offset * 5 + 50);
   }
}
