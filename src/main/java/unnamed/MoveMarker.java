package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 移动/攻击范围格子标记
 */
public final class MoveMarker extends Point {
    private PlainSprite marker;
    private int[] position;

    public MoveMarker(int col, int row, PlainSprite marker) {
        super(col, row);
        this.marker = marker;
        BattleState battle = (BattleState) GameContext.getInstance().scene.scene;
        // The tile's map position is cached once; paint subtracts the live camera view, so
        // scrolling needs no rebuild.
        position = battle.level.map.getTilePosition(x, y);
    }

    public final void paint(Graphics g) {
        GameScreen scene = GameContext.getInstance().scene;
        marker.setPosition(position[0] - scene.viewX, position[1] - scene.viewY);
        marker.paint(g);
    }
}
