/*
 * Scripted battle step that places the unit at index unitIndex of the level's units on a start
 * cell, then walks it along a found path to a target cell, and marks itself finished when the
 * replay returns.
 */
package unnamed;

public final class MoveEvent extends Step {

    public int unitIndex;
    public int movingXFrom, movingYFrom;
    public int cellX, cellY;
    public byte state;

    public MoveEvent(int battleIndex, int x1, int y1, int x2, int y2, byte s) {
        this.cellX = x2;
        this.cellY = y2;
        this.unitIndex = battleIndex;
        this.movingXFrom = x1;
        this.movingYFrom = y1;
        this.state = s;
        this.type = 'm';
    }

    public final void execute() throws GameException {
        BattleState battle = (BattleState) GameContext.getInstance().scene.scene;
        LevelData level = battle.level;
        BattleUnit unit = (BattleUnit) level.units.elementAt(this.unitIndex);
        unit.frame = this.state;
        Screen.redraw();

        // Place the unit on its start cell, then walk it to the target cell
        int[] point = level.map.getTilePosition(movingXFrom, movingYFrom);
        // The unit is drawn 20 pixels above the cell's tile position.
        unit.moveTo(point[0], point[1] - 20);
        unit.damage = 0;
        unit.col = movingXFrom;
        unit.row = movingYFrom;
        level.getCells()[movingXFrom][movingYFrom].occupant = unit;
        Screen.redraw();
        // The move range is computed from the start cell before findPath looks for the route to
        // the target.
        CombatRules.computeMoveRange(unit, false);
        CombatRules.replayMoves(unit, CombatRules.findPath(unit, cellX, cellY));
        this.finished = true;
    }

    public final void execute(int value) {

    }
}
