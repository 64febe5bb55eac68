/*
 * Draws the battle overlay in a fixed order: movement markers (only while showMarkers is set), the
 * cursor once it is ready, then each grid cell's label box and living occupant, then extra
 * sprites, and last the floating combat numbers. Cells are walked column by column with rows from
 * last to first, so within a column lower-indexed rows paint later and cover higher ones. update
 * nulls markers, cursor, sprites and floatingTexts before calling ViewLayer.update, so callers
 * have to assign them again for them to appear.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapPanel extends ViewLayer {
    public MoveMarker[] markers;

    public boolean showMarkers;

    public Cursor cursor;
    public PlainSprite[] sprites;
    // Entries are int[] {x, y, value}; they rise by 10 pixels on each draw
    public Vector floatingTexts;

    public final void paint(Graphics graphics) throws GameException {
        if (this.showMarkers && this.markers != null) {
            for (int i = 0; i < this.markers.length; i++) {
                this.markers[i].paint(graphics);
            }
        }
        if (this.cursor != null && this.cursor.ready) {
            this.cursor.paint(graphics);
        }
        // The current scene must be a BattleState; any other scene type makes this cast throw
        // ClassCastException.
        BattleState battleState = (BattleState) GameContext.getInstance().scene.scene;
        Cell[][] cells = battleState.level.getCells();
        PlainSprite box = new PlainSprite(ImageCache.getImage("box.png"), 24, 24);
        GameScreen gameScreen = GameContext.getInstance().scene;
        // Column count is read from row 0, so the cell grid is treated as rectangular and
        // non-empty.
        for (int column = 0; column < cells[0].length; column++) {
            for (int row = cells.length - 1; row >= 0; row--) {
                if (cells[row][column].label != null) {
                    int[] position = battleState.level.map.getTilePosition(row, column);
                    // The 24x24 box is placed in screen coordinates by subtracting the view
                    // origin, then lifted 12 pixels above the tile position.
                    box.setPosition(position[0] - gameScreen.viewX, (position[1] - gameScreen.viewY) - 12);
                    box.paint(graphics);
                }
                BattleUnit battleUnit = cells[row][column].occupant;
                if (battleUnit != null && !battleUnit.isDead()) {
                    battleUnit.paint(graphics);
                }
            }
        }
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; i++) {
                this.sprites[i].paint(graphics);
            }
        }
        Graphics graphics2 = GameContext.getInstance().getGraphics();
        if (this.floatingTexts != null) {
            graphics2.setColor(200, 200, 200);
            for (int i = 0; i < this.floatingTexts.size(); i++) {
                int[] text = (int[]) this.floatingTexts.elementAt(i);
                String label;
                // Values of -9999 or less get the first fixed label, other negatives print as is,
                // zero gets the second fixed label and positives get a plus sign; for example -35
                // shows "-35" and 12 shows "+12".
                if (text[2] < 0) {
                    if (text[2] <= -9999) {
                        label = "杀死";
                    } else {
                        label = new StringBuffer().append(text[2]).toString();
                    }
                } else if (text[2] == 0) {
                    label = "失败";
                } else {
                    label = new StringBuffer("+").append(text[2]).toString();
                }
                // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so x is the text's centre and y
                // its top edge.
                graphics2.drawString(label, text[0], text[1], 17);
                text[1] -= 10;
            }
            graphics.setColor(149, 15, 122);
        }
    }

    public final void update() {
        this.markers = null;
        this.cursor = null;
        this.floatingTexts = null;
        this.sprites = null;
        super.update();
    }
}
