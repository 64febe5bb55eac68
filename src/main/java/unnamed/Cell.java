package unnamed;

/**
 * A single cell on the combat grid.
 */
public final class Cell {

    public boolean visited;
    /** Cell type: 1 by default, -1 for unreachable cells read from the level, -2 is not walkable. */
    public int cellType = 1;
    /** Label text read from the level for this cell. */
    public String label;
    /**
     * Always two elements from the constructor. previous and attackFrom stay null until set
     * elsewhere.
     */
    public int[] coords;
    public int[] previous;
    public int cost;
	public int[] attackFrom;
    public boolean inAttackRange;
	/** Unit standing on this cell. */
	public BattleUnit occupant;


    public Cell(int cellType) {
        this.cellType = cellType;
        this.coords = new int[2];
    }
}
