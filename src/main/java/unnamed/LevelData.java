/*
 * Loads a battle level from the level XML and switches the game scene to a new BattleState that
 * points back at this level. It puts the leader and party into units, builds a turnOrder sorted by
 * agility, and marks unreachable cells. It also reads start positions, cell labels, scripted
 * events and triggers. In battle, findReadyTrigger picks the first trigger that passes, isWalkable
 * tests bounds and blocked cells, and getCells exposes the map's cell array that all of them read
 * and write.
 */
package unnamed;

import java.util.Vector;

public final class LevelData extends StageData {

    /**
     * One int[3] per start position, filled from the playerpos list; values past the third in an
     * entry are ignored.
     */
    public int[][] playerPositions;
    /**
     * Scripted steps in file order; a slot whose type letter is not m, t, e, d or r stays null.
     */
    public Step[] events;

	public StepCondition[] triggers;

    /** The units, sorted by descending agility. */
    public Vector turnOrder;

    /**
     * Loads the level and its fight content, then switches to the battle scene.
     */
    public final void load(String levelPath) throws GameException {
        BattleState battleScene = new BattleState();
        battleScene.level = this;
        Player player = GameContext.getInstance().saveData;
        this.units = new Vector();
        BattleUnit mainUnit = player.leader;
        mainUnit.sprite = CombatRules.loadUnitSprite(mainUnit.kind);

        // First unit is always the player
        this.units.addElement(mainUnit);
        // The stage load runs after the leader is added; the sprite and damage reset below covers
        // the leader and whatever units are in the list by then.
        super.load(levelPath);

        XmlReader xml = new XmlReader(levelPath);
        String fightContent = xml.getElement("fightContent");
        XmlReader fightXml = new XmlReader(fightContent);

        // Reload sprites and reset damage for the units loaded so far
        for (int i = 0; i < this.units.size(); i++) {
            BattleUnit unit = (BattleUnit) this.units.elementAt(i);
            unit.sprite = CombatRules.loadUnitSprite(unit.kind);
            unit.damage = 0;
        }

        // Add the party members to the unit list
        int idx;
        BattleUnit member;
        // Every party member is appended after the units already present.
        for (idx = 0; idx < player.units.size(); idx++) {
            member = (Unit) player.units.elementAt(idx);
            member.damage = 0;
            member.sprite = CombatRules.loadUnitSprite(member.kind);
            this.units.addElement(member);
        }

        // Copy the units into turnOrder and sort it
        this.turnOrder = new Vector();

        for (int i = 0; i < this.units.size(); i++)
            this.turnOrder.addElement(this.units.elementAt(i));

        sortUnits();

        // Parse unreachable cells: "col,row;col,row;..."
        Vector cellList = TextUtil.split(fightXml.getElement("unreachcells"), ";");
        for (int i = 0; i < cellList.size(); i++) {
            Vector parts = TextUtil.split((String) cellList.elementAt(i), ",");
            // Example: the entry "3,4" marks getCells()[3][4] as -1; a malformed number throws
            // NumberFormatException and the load stops before the scene switch.
            Cell cell = this.getCells()
                [Integer.parseInt((String) parts.elementAt(0))]
                [Integer.parseInt((String) parts.elementAt(1))];
            cell.cellType = -1;
        }

        // Parse player starting positions: three values each, "a,b,c;a,b,c;..."
        Vector playerposes = TextUtil.split(fightXml.getElement("playerpos"), ";");
        this.playerPositions = new int[playerposes.size()][];
        for (int i = 0; i < playerposes.size(); i++) {
            Vector parts = TextUtil.split((String) playerposes.elementAt(i), ",");
            // Example: "2,5,1" becomes {2, 5, 1}; an entry with fewer than three values makes
            // elementAt throw.
            this.playerPositions[i] = new int[3];
            this.playerPositions[i][0] = Integer.parseInt((String) parts.elementAt(0));
            this.playerPositions[i][1] = Integer.parseInt((String) parts.elementAt(1));
            this.playerPositions[i][2] = Integer.parseInt((String) parts.elementAt(2));
        }

        // Parse cell labels
		int count = Integer.parseInt(fightXml.getAttribute("num"));
		for (int i = 0; i < count; i++) {
			int x = Integer.parseInt(fightXml.getAttribute("x"));
			int y = Integer.parseInt(fightXml.getAttribute("y"));
			Cell cell = this.getCells()[x][y];
			cell.label = fightXml.getAttribute("t");
        }

        // Parse scripted events; "t" gives the event type
        int eventCount = Integer.parseInt(fightXml.getAttribute("num"));
        this.events = new Step[eventCount];
        for (int i = 0; i < eventCount; i++) {
            char type = fightXml.getAttribute("t").charAt(0);
            if ('m' == type) {
                this.events[i] = new MoveEvent(Integer.parseInt(fightXml.getAttribute("r")),
						Integer.parseInt(fightXml.getAttribute("sx")),
						Integer.parseInt(fightXml.getAttribute("sy")),
						Integer.parseInt(fightXml.getAttribute("tx")),
						Integer.parseInt(fightXml.getAttribute("ty")),
						Byte.parseByte(fightXml.getAttribute("state")));
            } else if ('t' == type) {
                this.events[i] = new RoleDialog(Integer.parseInt(fightXml.getAttribute("r")),
                    fightXml.getAttribute("content"));
            } else if ('e' == type) {
                // s is true only for the exact string "1"; a missing or other value gives false.
                this.events[i] = new SaveProgressStep(fightXml.getAttribute("r"),
                    fightXml.getAttribute("mapid"), "1".equals(fightXml.getAttribute("s")));
            } else if ('d' == type) {
				this.events[i] = new ShowTextAction(fightXml.getAttribute("content"));
			} else if ('r' == type) {
                this.events[i] = new MessageStep(fightXml.getAttribute("e"));
            }
        }

        // Parse triggers and the steps each one runs
        int triggerCount = Integer.parseInt(fightXml.getAttribute("num"));
        this.triggers = new StepCondition[triggerCount];
        for (int i = 0; i < triggerCount; i++) {
            char type = fightXml.getAttribute("t").charAt(0);
            if ('k' == type) {
                // Type k uses the constructor that also takes from and to; every other type letter
                // goes to the three-argument constructor.
                this.triggers[i] = new StepCondition(Byte.parseByte(fightXml.getAttribute("id")),
						Short.parseShort(fightXml.getAttribute("num")),
						Integer.parseInt(fightXml.getAttribute("from")),
						Integer.parseInt(fightXml.getAttribute("to")));
            } else {
                this.triggers[i] = new StepCondition(type,
						Byte.parseByte(fightXml.getAttribute("id")),
						Short.parseShort(fightXml.getAttribute("num")));
            }
			// The StepCondition constructor sizes steps, so its length decides how many step
			// entries are read for this trigger; unknown letters leave null slots.
			for (int j = 0; j < this.triggers[i].steps.length; j++) {
				char type2 = fightXml.getAttribute("t").charAt(0);
				if ('m' == type2) {
					this.triggers[i].steps[j] = new MoveEvent(
							Integer.parseInt(fightXml.getAttribute("r")),
							Integer.parseInt(fightXml.getAttribute("sx")),
							Integer.parseInt(fightXml.getAttribute("sy")),
							Integer.parseInt(fightXml.getAttribute("tx")),
							Integer.parseInt(fightXml.getAttribute("ty")),
							Byte.parseByte(fightXml.getAttribute("state")));
				} else if ('t' == type2) {
					this.triggers[i].steps[j] = new RoleDialog(Integer.parseInt(fightXml.getAttribute("r")), fightXml.getAttribute("content"));
				} else if ('e' == type2) {
					this.triggers[i].steps[j] = new SaveProgressStep(fightXml.getAttribute("r"), fightXml.getAttribute("mapid"), "1".equals(fightXml.getAttribute("s")));
				} else if ('a' == type2) {
					// Only trigger steps accept the a type; the same letter among the top-level
					// events leaves a null slot.
					this.triggers[i].steps[j] = new GiveSilverAction(Integer.parseInt(fightXml.getAttribute("m")));
				} else if ('d' == type2) {
					this.triggers[i].steps[j] = new ShowTextAction(fightXml.getAttribute("content"));
				} else if ('r' == type2) {
					this.triggers[i].steps[j] = new MessageStep(fightXml.getAttribute("e"));
				}
			}
        }

        // Transition to the battle scene
        GameContext.getInstance().scene.setScene(battleScene);
    }

	/** Checks all step triggers; returns the index of the first ready trigger, or -1 if none fire. */
    public final int findReadyTrigger() throws GameException {
        // check() runs in index order and stops at the first true result, so later triggers are
        // not checked in that call; an exception from check propagates.
        for (int i = 0; i < this.triggers.length; i++)
			if (this.triggers[i].check())
				return i;
		return -1;
    }

	/** Returns true if (x, y) is inside the grid and the cell is not blocked (-2). */
    public final boolean isWalkable(int x, int y) {
        // Cells are indexed [x][y] and the height comes from column 0; with an empty grid the x
        // bound fails first, so column 0 is never read. Only -2 blocks, so cells marked -1 at load
        // still count as walkable.
        if (x >= 0 && y >= 0
				&& x < this.getCells().length
				&& y < this.getCells()[0].length
				&& this.getCells()[x][y].cellType != -2)
            return true;
        else
            return false;
    }

	/** Sorts turnOrder by descending agility. */
    public final void sortUnits() {
        // Exchange sort, O(n²). Units with equal agility are never swapped.
        BattleUnit first = null, second = null;
		// Each slot i ends up with the highest agility from i onward. Example with agilities 3, 5,
		// 4: i=0 swaps 3 and 5 giving 5, 3, 4; i=1 swaps 3 and 4 giving 5, 4, 3. Fewer than two
		// units skip the loop.
		for (int i = 0; i < this.turnOrder.size() - 1; i++) {
			for (int j = i + 1; j < this.turnOrder.size(); j++) {
                // Both units are re-read on every pass because a swap changes what sits at
                // position i.
                first = (BattleUnit) this.turnOrder.elementAt(i);
                second = (BattleUnit) this.turnOrder.elementAt(j);
                if (first.agility < second.agility) {
                    this.turnOrder.setElementAt(first, j);
                    this.turnOrder.setElementAt(second, i);
                }
            }
        }
    }

	public final Cell[][] getCells() {
        // Returns the map's own array, so writes such as the cellType and occupant changes go
        // straight to the map.
        return this.map.tiles;
    }
}
