/*
 * A TiledLayer subclass whose constructor only passes the grid size, tile image and tile size to
 * the superclass.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class TileGrid extends TiledLayer {
    public TileGrid(int columns, int rows, Image image, int tileWidth, int tileHeight) {
        super(columns, rows, image, tileWidth, tileHeight);
    }
}
