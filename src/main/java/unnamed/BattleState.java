/*
 * Runs a turn-based tactical battle on a tile map, advancing one key press at a time through
 * handleKey. The top-level state runs the level's opening events (0), starts a round (1), lets the
 * player steer the current unit (2), runs an enemy unit (3) or plays a ready trigger (4).
 * advanceTurn walks level.turnOrder by unitIndex and picks the next state. While a unit is
 * player-controlled, its own subState chooses between cursor browsing, info popup, open menu and
 * move or attack targeting. buildMenu draws the menu for the current mode, and handleMenuKey
 * applies the focused choice. The popup, menu, choiceBox and highlight fields hold the pages these
 * steps push onto Screen, and level must be assigned before the first key arrives.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

// Battle-mode screen: a state machine driven by key presses, dispatching on
// both the current state and the selected unit's sub-state.
public final class BattleState extends Screen {
    /**
     * Top-level phase read by handleKey's outer switch, 0 to 4; advanceTurn and the end of each
     * sequence are what change it.
     */
    public int state;
    /**
     * Selects the menu buildMenu draws and how handleMenuKey reads a choice. 0 and 1 are the
     * four-entry action menus whose first entry starts moving, 2 and 3 the three-entry menus with
     * no move entry, and 4 the item list. The odd value of each pair is used for units of kind
     * '5'.
     */
    private int mode;
    /**
     * Item picked in the item list, waiting for the choiceBox answer; handleMenuKey in mode 4
     * applies it.
     */
    private Item selectedItem;
    /**
     * Map overlay page holding the targeting cursor and the showMarkers flag; a null cursor means
     * the next key in sub-states 0, 5 or 6 creates one at the unit's cell.
     */
    public MapPanel highlight;
    public LevelData level;
    /**
     * Plays event steps in state 0 and trigger steps in state 4; null means the next key in those
     * states builds a fresh one.
     */
    private StepSequencer sequencer;
    /**
     * Item definitions in the same order as the item-list labels: goods first, then weapons, so
     * entry goods.size() + k is weapons[k].
     */
    private Vector menuItems;
    /**
     * Info text box built by showItemInfo or showUnitInfo, kept so that the side keys can page
     * through it afterwards.
     */
    private TextItem popup;
    /**
     * Menu page currently pushed; showMenu replaces it, and callers remove the old one from Screen
     * first.
     */
    private Menu menu;
    /**
     * Position of the acting unit in level.turnOrder; it only moves forward within a round and is
     * reset to 0 when a round ends.
     */
    public int unitIndex;
    /**
     * Menu mode to rebuild when the item list is cancelled or the chosen weapon has no durability
     * left.
     */
    private int previousMode;
    /**
     * Sub-state a unit goes back to when its info popup (sub-state 1) is confirmed away; a saved 5
     * instead opens the post-move menu.
     */
    public int nextState;
    /**
     * Index into level.triggers returned by findReadyTrigger; state 4 plays that trigger's steps.
     */
    public int pendingIndex;
    /**
     * Confirmation dialog for selectedItem; while it is non-null, keys 52 and 54 in sub-state 2
     * answer it and the confirm keys are ignored.
     */
    public QuantityDialog choiceBox;

    public final void update() {
    }

    /**
     * Starts in state 0, so the first key press places the players and shows the level intro. The
     * fresh sprite group is pushed before the map overlay.
     */
    public BattleState() {
        this.sceneState = 4;
        GameContext.getInstance().scene.sceneSprites = null;
        GameContext.getInstance().scene.sceneSprites = new SpriteGroup();
        this.highlight = null;
        this.highlight = new MapPanel();
        Screen.pushPage(GameContext.getInstance().scene.sceneSprites);
        Screen.pushPage(this.highlight);
        this.state = 0;
        System.gc();
    }

    /**
     * Handles exactly one key per call. A GameException thrown by any branch is caught and
     * printed, which leaves state and sub-state as they were at the throw.
     */
    public final void handleKey(int key) {
        try {
            switch (this.state) {
                case 0: {
                    // A null sequencer marks the first key of the battle: players get placed and
                    // the intro box is shown before the opening events start.
                    if (this.sequencer == null) {
                        int playerIndex = 0;
                        // Each unit of type '1' takes the next row of level.playerPositions in
                        // list order, using [0] and [1] as column and row and [2] as sprite frame.
                        // The third such unit therefore uses playerPositions[2], and the array
                        // needs at least one row per player unit.
                        for (int idx = 0; idx < this.level.units.size(); ++idx) {
                            if (((BattleUnit) this.level.units.elementAt(idx)).type != '1') continue;
                            ((BattleUnit) this.level.units.elementAt(idx)).placeAt(this.level.playerPositions[playerIndex][0], this.level.playerPositions[playerIndex][1]);
                            ((BattleUnit) this.level.units.elementAt(idx)).frame = (byte) this.level.playerPositions[playerIndex][2];
                            ++playerIndex;
                        }
                        TextItem intro = new TextItem();
                        // The level name is padded with one space on each side and drawn with the
                        // up-down text image on the confirm background.
                        intro.setText(new StringBuffer(" ").append(this.level.name).append(" ").toString(), null, ResourceUtil.loadImage("/txt_ud.png"), 2, 10, 0, ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
                        // Centres the box: on a 240-pixel-wide screen, a 100-pixel-wide box gets
                        // offsetX (240 - 100) / 2 = 70, and the same holds vertically.
                        intro.offsetY = (Screen.getScreenHeight() - intro.getBoxHeight()) / 2;
                        intro.offsetX = (Screen.getScreenWidth() - intro.getBoxWidth()) / 2;
                        Screen.pushPage(intro);
                        // Redrawing before the sleep makes the box visible for the whole two
                        // seconds; the sleep blocks the thread that delivered the key.
                        Screen.redraw();
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException ex1) {
                            ex1.printStackTrace();
                        }
                        Screen.removePage(intro);
                        Screen.redraw();
                        this.sequencer = null;
                        this.sequencer = new StepSequencer(this.level.events);
                    }
                    // Completion is checked before dispatching, so the key that arrives after the
                    // last step only switches to state 1. The round itself starts on the following
                    // key.
                    if (this.sequencer.finished) {
                        this.sequencer = null;
                        // The opening events are dropped once played, so they do not run again.
                        this.level.events = null;
                        this.level.sortUnits();
                        this.state = 1;
                        break;
                    }
                    this.sequencer.dispatch(key);
                    break;
                }
                // Each round re-sorts the units and restarts from the first entry of turnOrder;
                // advanceTurn then sets state 2, 3 or 4.
                case 1: {
                    this.level.sortUnits();
                    this.unitIndex = 0;
                    this.advanceTurn();
                    break;
                }
                case 2: {
                    System.gc();
                    // The acting unit is re-read from turnOrder on every key, and its own subState
                    // picks the handling below.
                    BattleUnit unit = (BattleUnit) this.level.turnOrder.elementAt(this.unitIndex);
                    switch (unit.subState) {
                        // Menu browsing without a dialog: up and down keys scroll, the side keys
                        // page the popup, and the confirm keys pass the focus straight to
                        // handleMenuKey.
                        case 7: {
                            switch (key) {
                                case 50: {
                                    this.menu.scrollPrevious();
                                    // In the item list, scrolling refreshes the info box for the
                                    // newly focused entry. A focus outside menuItems, such as the
                                    // exit entry or -1, shows nothing.
                                    if (this.mode != 4 || this.menu.getFocus() < 0 || this.menu.getFocus() >= this.menuItems.size()) break;
                                    this.showItemInfo((Item) this.menuItems.elementAt(this.menu.getFocus()));
                                    break;
                                }
                                case 52: {
                                    if (this.popup == null) {
                                        break;
                                    }
                                    // The popup goes onto Screen only around the page turn and
                                    // comes off right after, the same push–draw–remove pattern
                                    // showItemInfo uses when building it.
                                    Screen.pushPage(this.popup);
                                    this.popup.prevPage();
                                    Screen.removePage(this.popup);
                                    break;
                                }
                                case 54: {
                                    if (this.popup == null) {
                                        break;
                                    }
                                    Screen.pushPage(this.popup);
                                    this.popup.nextPage();
                                    Screen.removePage(this.popup);
                                    break;
                                }
                                case 56: {
                                    this.menu.scrollNext();
                                    if (this.mode != 4 || this.menu.getFocus() < 0 || this.menu.getFocus() >= this.menuItems.size()) break;
                                    this.showItemInfo((Item) this.menuItems.elementAt(this.menu.getFocus()));
                                    break;
                                }
                                case 53:
                                case 55:
                                case 57: {
                                    this.handleMenuKey(this.menu.getFocus());
                                    break;
                                }
                            }
                            break;
                        }
                        // Info popup is showing; the side keys page it, and a confirm key closes
                        // it and returns the unit to the saved nextState.
                        case 1: {
                            switch (key) {
                                case 52: {
                                    if (this.popup == null) {
                                        break;
                                    }
                                    Screen.pushPage(this.popup);
                                    this.popup.prevPage();
                                    Screen.removePage(this.popup);
                                    break;
                                }
                                case 54: {
                                    if (this.popup == null) {
                                        break;
                                    }
                                    Screen.pushPage(this.popup);
                                    this.popup.nextPage();
                                    Screen.removePage(this.popup);
                                    break;
                                }
                                case 53:
                                case 55:
                                case 57: {
                                    if (this.popup != null) {
                                        Screen.removePage(this.popup);
                                        this.popup = null;
                                    }
                                    unit.subState = (byte) this.nextState;
                                    // A saved 5 means the info was opened after a move, so the
                                    // unit goes to the post-move menu (mode 3 for kind '5', else
                                    // 2) in sub-state 2 instead of re-entering move targeting.
                                    if (unit.subState == 5) {
                                        this.mode = unit.kind == '5' ? 3 : 2;
                                        this.buildMenu();
                                        unit.subState = 2;
                                    }
                                    Screen.redraw();
                                    break;
                                }
                            }
                            break;
                        }
                        // Menu open, possibly with choiceBox on top; the dialog takes keys 52 and
                        // 54 before they reach the popup.
                        case 2: {
                            switch (key) {
                                case 52: {
                                    // Key 52 closes the dialog and then calls handleMenuKey with
                                    // the current focus, which in mode 4 applies selectedItem.
                                    if (this.choiceBox != null) {
                                        this.choiceBox.flash(0);
                                        Screen.removePage(this.choiceBox);
                                        this.choiceBox = null;
                                        Screen.redraw();
                                        this.handleMenuKey(this.menu.getFocus());
                                        break;
                                    }
                                    if (this.popup == null) {
                                        break;
                                    }
                                    Screen.pushPage(this.popup);
                                    this.popup.prevPage();
                                    Screen.removePage(this.popup);
                                    break;
                                }
                                case 54: {
                                    // Key 54 closes the dialog without calling handleMenuKey, so
                                    // nothing is applied and the menu stays.
                                    if (this.choiceBox != null) {
                                        this.choiceBox.flash(1);
                                        Screen.removePage(this.choiceBox);
                                        this.choiceBox = null;
                                        Screen.redraw();
                                        break;
                                    }
                                    if (this.popup == null) {
                                        break;
                                    }
                                    Screen.pushPage(this.popup);
                                    this.popup.nextPage();
                                    Screen.removePage(this.popup);
                                    break;
                                }
                                case 50: {
                                    this.menu.scrollPrevious();
                                    if (this.mode != 4 || this.menu.getFocus() < 0 || this.menu.getFocus() >= this.menuItems.size()) break;
                                    this.showItemInfo((Item) this.menuItems.elementAt(this.menu.getFocus()));
                                    break;
                                }
                                case 56: {
                                    this.menu.scrollNext();
                                    if (this.mode != 4 || this.menu.getFocus() < 0 || this.menu.getFocus() >= this.menuItems.size()) break;
                                    this.showItemInfo((Item) this.menuItems.elementAt(this.menu.getFocus()));
                                    break;
                                }
                                case 53:
                                case 55:
                                case 57: {
                                    if (this.choiceBox != null) {
                                        break;
                                    }
                                    // Only a confirm on a real item-list entry goes through the
                                    // confirmation path. Other modes, or a focus on the exit
                                    // entry, go straight to handleMenuKey, where -1 in mode 4
                                    // returns to previousMode.
                                    if (this.menuItems == null || this.menuItems.size() <= 0 || this.mode != 4 || this.menu.getFocus() < 0 || this.menu.getFocus() >= this.menuItems.size()) {
                                        if (this.mode == 5) {
                                            System.out.println("\u6e05\u9664\u72b6\u6001\u663e\u793a");
                                            Screen.removePage(this.popup);
                                            Screen.redraw();
                                            break;
                                        }
                                        this.handleMenuKey(this.menu.getFocus());
                                        break;
                                    }
                                    this.selectedItem = (Item) this.menuItems.elementAt(this.menu.getFocus());
                                    // Weapons ('7') are first checked against the unit with
                                    // CombatRules.matchesItemType. A mismatch shows a two-second
                                    // notice, leaves the menu as it was and opens no dialog.
                                    if (this.selectedItem != null && this.selectedItem.kind == '7') {
                                        if (CombatRules.matchesItemType(unit, (CardDef) this.selectedItem)) {
                                            this.showDialog(1, new StringBuffer("\u60a8\u786e\u5b9a\u66f4\u6362\u88c5\u5907").append(this.selectedItem.name).append("\u5230\u8be5\u5355\u4f4d\u8eab\u4e0a\u4e48\uff1f").toString(), 0);
                                            break;
                                        }
                                        TextItem box = new TextItem();
                                        box.setText("\u88c5\u5907\u7c7b\u578b\u4e0d\u7b26,\u4e0d\u80fd\u4f7f\u7528", null, ResourceUtil.loadImage("/txt_ud.png"), 2, 10, 0, ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
                                        box.redraw();
                                        Screen.pushPage(box);
                                        Screen.redraw();
                                        try {
                                            Thread.sleep(2000L);
                                        } catch (InterruptedException ex3) {
                                            ex3.printStackTrace();
                                        }
                                        Screen.removePage(box);
                                        Screen.redraw();
                                        break;
                                    }
                                    // Goods ('5') always get a confirmation dialog; any other kind
                                    // does nothing on confirm.
                                    if (this.selectedItem == null || this.selectedItem.kind != '5') break;
                                    this.showDialog(1, new StringBuffer("\u60a8\u786e\u5b9a\u4f7f\u7528").append(this.selectedItem.name).append("\u4e48\uff1f").toString(), 0);
                                    break;
                                }
                            }
                            break;
                        }
                        // Move targeting, entered from the first action-menu entry after
                        // computeMoveRange has run. The cursor starts on the unit's own cell.
                        case 5: {
                            if (this.highlight.cursor == null) {
                                this.highlight.cursor = new Cursor(unit.col, unit.row, 1);
                                Screen.redraw();
                            }
                            Cursor aimer = this.highlight.cursor;
                            switch (key) {
                                case 50: {
                                    // A step is taken only if CombatRules.isTileFlagSet accepts
                                    // the next cell with true; otherwise the cursor stays put but
                                    // is still re-centred by moveToCursor.
                                    if (CombatRules.isTileFlagSet(aimer.x, aimer.y - 1, true)) {
                                        aimer.setCell(aimer.x, aimer.y - 1);
                                    }
                                    Screen.redraw();
                                    aimer.moveToCursor();
                                    break;
                                }
                                case 56: {
                                    if (CombatRules.isTileFlagSet(aimer.x, aimer.y + 1, true)) {
                                        aimer.setCell(aimer.x, aimer.y + 1);
                                    }
                                    aimer.moveToCursor();
                                    break;
                                }
                                case 52: {
                                    Screen.redraw();
                                    if (CombatRules.isTileFlagSet(aimer.x - 1, aimer.y, true)) {
                                        aimer.setCell(aimer.x - 1, aimer.y);
                                    }
                                    Screen.redraw();
                                    aimer.moveToCursor();
                                    break;
                                }
                                case 54: {
                                    if (CombatRules.isTileFlagSet(aimer.x + 1, aimer.y, true)) {
                                        aimer.setCell(aimer.x + 1, aimer.y);
                                    }
                                    aimer.moveToCursor();
                                    break;
                                }
                                case 53: 
                                case 55: 
                                // Confirm walks the unit along findPath's result to the cursor
                                // cell and opens the post-move menu. Saving nextState as 5 here is
                                // what makes a later info popup come back to that menu.
                                case 57: {
                                    // Clearing the cursor and markers means a later targeting
                                    // phase starts fresh from the unit's new cell.
                                    this.highlight.cursor = null;
                                    this.highlight.showMarkers = false;
                                    Vector finalNode = CombatRules.findPath(unit, aimer.x, aimer.y);
                                    CombatRules.replayMoves(unit, finalNode);
                                    this.mode = unit.kind == '5' ? 3 : 2;
                                    this.nextState = unit.subState;
                                    this.buildMenu();
                                    unit.subState = 2;
                                }
                            }
                            break;
                        }
                        // Attack or heal targeting, entered through useWeapon. The cursor's range
                        // comes from BattleUnit.getBaseRange(), and the markers stay on while
                        // aiming.
                        case 6: {
                            if (this.highlight.cursor == null) {
                                this.highlight.showMarkers = true;
                                this.highlight.cursor = new Cursor(unit.col, unit.row, BattleUnit.getBaseRange());
                                Screen.redraw();
                            }
                            Cursor aimer = this.highlight.cursor;
                            switch (key) {
                                case 50: {
                                    // Attack targeting moves only over cells accepted with the
                                    // false flag, the set computeMoveRange(unit, true) prepared in
                                    // useWeapon.
                                    if (CombatRules.isTileFlagSet(aimer.x, aimer.y - 1, false)) {
                                        aimer.setCell(aimer.x, aimer.y - 1);
                                    }
                                    Screen.redraw();
                                    aimer.moveToCursor();
                                    break;
                                }
                                case 56: {
                                    if (CombatRules.isTileFlagSet(aimer.x, aimer.y + 1, false)) {
                                        aimer.setCell(aimer.x, aimer.y + 1);
                                    }
                                    aimer.moveToCursor();
                                    break;
                                }
                                case 52: {
                                    Screen.redraw();
                                    if (CombatRules.isTileFlagSet(aimer.x - 1, aimer.y, false)) {
                                        aimer.setCell(aimer.x - 1, aimer.y);
                                    }
                                    Screen.redraw();
                                    aimer.moveToCursor();
                                    break;
                                }
                                case 54: {
                                    if (CombatRules.isTileFlagSet(aimer.x + 1, aimer.y, false)) {
                                        aimer.setCell(aimer.x + 1, aimer.y);
                                    }
                                    aimer.moveToCursor();
                                    break;
                                }
                                case 53: 
                                case 55: 
                                case 57: {
                                    // A valid target runs performAction with action 2 for kind '5'
                                    // units and 1 for the rest, ends this unit's turn and moves on
                                    // through advanceTurn.
                                    if (CombatRules.canAttackAt(unit, aimer.x, aimer.y)) {
                                        byte action;
                                        if (unit.kind == '5') {
                                            action = 2;
                                            CombatRules.performAction(unit, aimer.x, aimer.y, BattleUnit.getBaseRange(), action);
                                        } else {
                                            action = 1;
                                            CombatRules.performAction(unit, aimer.x, aimer.y, BattleUnit.getBaseRange(), action);
                                        }
                                        this.highlight.cursor = null;
                                        this.highlight.showMarkers = false;
                                        Screen.redraw();
                                        ++this.unitIndex;
                                        this.advanceTurn();
                                        break;
                                    }
                                    // A target canAttackAt rejects cancels back to the mode 2 or 3
                                    // menu, which has no move entry, whether or not the unit has
                                    // moved.
                                    this.highlight.cursor = null;
                                    this.mode = unit.kind == '5' ? 3 : 2;
                                    this.buildMenu();
                                    unit.subState = 2;
                                }
                            }
                            break;
                        }
                        // Cursor browsing at the start of a player unit's turn; the screen is
                        // scrolled to the unit's tile the first time a cursor is made.
                        case 0: {
                            if (this.highlight.cursor == null) {
                                this.highlight.cursor = new Cursor(unit.col, unit.row, 1);
                                // getTilePosition turns the unit's column and row into the two
                                // coordinates passed to Screen.setOffset.
                                int[] pos = this.level.map.getTilePosition(unit.col, unit.row);
                                Screen.setOffset(pos[0], pos[1]);
                                Screen.redraw();
                            }
                            Cursor aimer = this.highlight.cursor;
                            switch (key) {
                                case 50: {
                                    // While browsing, the cursor may cross any cell
                                    // level.isWalkable accepts, not just the unit's move range.
                                    if (this.level.isWalkable(aimer.x, aimer.y - 1)) {
                                        aimer.setCell(aimer.x, aimer.y - 1);
                                    }
                                    aimer.moveToCursor();
                                    break;
                                }
                                case 56: {
                                    if (this.level.isWalkable(aimer.x, aimer.y + 1)) {
                                        aimer.setCell(aimer.x, aimer.y + 1);
                                    }
                                    aimer.moveToCursor();
                                    break;
                                }
                                case 52: {
                                    if (this.level.isWalkable(aimer.x - 1, aimer.y)) {
                                        aimer.setCell(aimer.x - 1, aimer.y);
                                    }
                                    aimer.moveToCursor();
                                    break;
                                }
                                case 54: {
                                    if (this.level.isWalkable(aimer.x + 1, aimer.y)) {
                                        aimer.setCell(aimer.x + 1, aimer.y);
                                    }
                                    aimer.moveToCursor();
                                    break;
                                }
                                case 53: 
                                case 55: 
                                case 57: {
                                    // Browsing state 0 is saved so that closing an info popup
                                    // returns here.
                                    this.nextState = unit.subState;
                                    // Cells are indexed column first, [x][y]. An empty cell
                                    // ignores the confirm, the unit's own cell opens the full
                                    // action menu, and any other unit opens its info popup.
                                    BattleUnit occupant = this.level.getCells()[aimer.x][aimer.y].occupant;
                                    if (occupant == null) break;
                                    if (occupant == unit) {
                                        this.mode = unit.kind == '5' ? 1 : 0;
                                        this.buildMenu();
                                        unit.subState = 2;
                                        break;
                                    }
                                    this.showUnitInfo(occupant);
                                    unit.subState = 1;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    // The cast holds because advanceTurn enters state 3 only for units of type
                    // '2'. The whole enemy turn runs on this one key press.
                    EnemyUnit monster = (EnemyUnit) this.level.turnOrder.elementAt(this.unitIndex);
                    CombatRules.runNpcTurn(monster);
                    ++this.unitIndex;
                    this.advanceTurn();
                    break;
                }
                // Trigger playback: the sequencer is built from the trigger chosen in advanceTurn
                // and fed keys until it finishes.
                case 4: {
                    if (this.sequencer == null) {
                        this.sequencer = new StepSequencer(this.level.triggers[this.pendingIndex].steps);
                    }
                    // After the last step, the state saved in nextState comes back and advanceTurn
                    // runs again for the same unitIndex. For a player unit this resets its
                    // sub-state to 0, and another ready trigger is picked up first.
                    if (this.sequencer.finished) {
                        this.sequencer = null;
                        this.state = this.nextState;
                        this.advanceTurn();
                        break;
                    }
                    this.sequencer.dispatch(key);
                }
            }
        } catch (GameException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the item info box as fixed lines, padding each with trailing spaces to at least 12
     * characters. Two-part lines are padded between the parts. If the first part is 5 characters
     * and the second 4, three spaces are inserted so the total is 12, and a pair already 12 or
     * longer gets none.
     */
    private void showItemInfo(Item item) {
        int idx;
        if (item == null) {
            return;
        }
        this.popup = null;
        this.popup = new TextItem();
        Screen.pushPage(this.popup);
        String[] detail = new String[1];
        String tail = null;
        // Goods fill three lines: name, effect and strength, and buy and sell price; the last line
        // is stored through idx 2 below.
        if (item.kind == '5') {
            detail = new String[3];
            ItemData good = (ItemData) item;
            tail = good.name;
            do {
                String header = tail;
                if (tail.length() < 12) {
                    tail = new StringBuffer(String.valueOf(header)).append(" ").toString();
                    continue;
                }
                detail[0] = header;
                break;
            } while (true);
            tail = new StringBuffer("\u529f\u80fd\uff1a").append(CombatRules.healItemName(good.effect)).toString();
            do {
                String entry = tail;
                if (new StringBuffer(String.valueOf(entry)).append("\u836f\u529b\uff1a").append(good.amount).toString().length() < 12) {
                    tail = new StringBuffer(String.valueOf(entry)).append(" ").toString();
                    continue;
                }
                detail[1] = new StringBuffer(String.valueOf(entry)).append("\u836f\u529b\uff1a").append(good.amount).toString();
                break;
            } while (true);
            tail = new StringBuffer("\u4e70\u4ef7\uff1a").append(good.buyPrice).toString();
            do {
                String entry = tail;
                if (new StringBuffer(String.valueOf(entry)).append("\u5356\u4ef7\uff1a").append(good.sellPrice).toString().length() < 12) {
                    tail = new StringBuffer(String.valueOf(entry)).append(" ").toString();
                    continue;
                }
                tail = new StringBuffer(String.valueOf(entry)).append("\u5356\u4ef7\uff1a").append(good.sellPrice).toString();
                break;
            } while (true);
            idx = 2;
        } else if (item.kind == '7') {
            detail = new String[4];
            CardDef weapon = (CardDef) item;
            tail = weapon.name;
            do {
                String entry = tail;
                if (entry.length() < 12) {
                    tail = new StringBuffer(String.valueOf(entry)).append(" ").toString();
                    continue;
                }
                detail[0] = entry;
                break;
            } while (true);
            // Category 5 weapons show the healing label and other weapons the attack label, each
            // followed by the absolute power, so a power of -15 shows as 15.
            tail = weapon.category == 5 ? new StringBuffer("\u6cbb\u7597\uff1a").append(Math.abs(weapon.power)).toString() : new StringBuffer("\u653b\u51fb\uff1a").append(Math.abs(weapon.power)).toString();
            do {
                String entry = tail;
                if (new StringBuffer(String.valueOf(entry)).append("\u804c\u4e1a\uff1a").append(CombatRules.classNameOfCode(weapon.category)).toString().length() < 12) {
                    tail = new StringBuffer(String.valueOf(entry)).append(" ").toString();
                    continue;
                }
                detail[1] = new StringBuffer(String.valueOf(entry)).append("\u804c\u4e1a\uff1a").append(CombatRules.classNameOfCode(weapon.category)).toString();
                break;
            } while (true);
            tail = new StringBuffer("\u4e70\u5165\uff1a").append(weapon.buyPrice).toString();
            do {
                String entry = tail;
                if (new StringBuffer(String.valueOf(entry)).append("\u5356\u51fa\uff1a").append(weapon.sellPrice).toString().length() < 12) {
                    tail = new StringBuffer(String.valueOf(entry)).append(" ").toString();
                    continue;
                }
                detail[2] = new StringBuffer(String.valueOf(entry)).append("\u5356\u51fa\uff1a").append(weapon.sellPrice).toString();
                break;
            } while (true);
            tail = new StringBuffer("\u8010\u4e45\uff1a").toString();
            // A negative durability prints as "-" instead of a number.
            tail = weapon.durability < 0 ? new StringBuffer(String.valueOf(tail)).append("-").toString()
                    : new StringBuffer(String.valueOf(tail)).append(weapon.durability).toString();
            // The durability line goes into the fourth slot through idx.
            idx = 3;
        } else {
            // Items of any other kind show a one-line array whose single entry was never filled.
            this.popup.alignMode = 1;
            this.popup.setTextLines(detail, null, ResourceUtil.loadImage("/txt_lr.png"), 2, 12, 0, ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
            this.popup.redraw();
            Screen.removePage(this.popup);
            return;
        }
        // The popup is pushed while its text is set and drawn, then taken off; the field keeps it
        // for later paging.
        detail[idx] = tail;
        this.popup.alignMode = 1;
        this.popup.setTextLines(detail, null, ResourceUtil.loadImage("/txt_lr.png"), 2, 12, 0, ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
        this.popup.redraw();
        Screen.removePage(this.popup);
    }

    /**
     * Fills eight lines about a unit: name, then level and class, life and magic, strength and
     * agility, attack and defence, a section header, the weapon name and the weapon power with
     * durability. idx counts up from 1 so the last line lands in slot 7.
     */
    private void showUnitInfo(BattleUnit monster) {
        if (monster == null) {
            return;
        }
        this.popup = null;
        this.popup = new TextItem();
        Screen.pushPage(this.popup);
        String[] detail = new String[8];
        detail[0] = monster.label;
        // Units of type '1' also show their experience out of 100, read through the Unit cast.
        if (monster.type == '1') {
            detail[0] = new StringBuffer(String.valueOf(detail[0])).append("(\u7ecf\u9a8c ").append(((Unit) monster).exp).append("/100)").toString();
        }
        int idx = 1;
        String tail = new StringBuffer("\u7ea7\u522b").append(monster.level).toString();
        do {
            String entry = tail;
            if (new StringBuffer(String.valueOf(entry)).append("\u804c\u4e1a").append(CombatRules.classNameOf(monster.kind)).toString().length() < 12) {
                tail = new StringBuffer(String.valueOf(entry)).append(" ").toString();
                continue;
            }
            detail[idx] = new StringBuffer(String.valueOf(entry)).append("\u804c\u4e1a").append(CombatRules.classNameOf(monster.kind)).toString();
            ++idx;
            break;
        } while (true);
        // Remaining life is maxHp minus damage, so maxHp 120 with damage 45 shows 75/120.
        tail = new StringBuffer("\u751f\u547d").append(monster.maxHp - monster.damage).append("/").append(monster.maxHp).toString();
        do {
            String entry = tail;
            if (new StringBuffer(String.valueOf(entry)).append("\u9b54\u529b").append(monster.magic).toString().length() < 12) {
                tail = new StringBuffer(String.valueOf(entry)).append(" ").toString();
                continue;
            }
            detail[idx] = new StringBuffer(String.valueOf(entry)).append("\u9b54\u529b").append(monster.magic).toString();
            ++idx;
            break;
        } while (true);
        tail = new StringBuffer("\u529b\u91cf").append(monster.strength).toString();
        do {
            String entry = tail;
            if (new StringBuffer(String.valueOf(entry)).append("\u654f\u6377").append(monster.agility).toString().length() < 12) {
                tail = new StringBuffer(String.valueOf(entry)).append(" ").toString();
                continue;
            }
            detail[idx] = new StringBuffer(String.valueOf(entry)).append("\u654f\u6377").append(monster.agility).toString();
            ++idx;
            break;
        } while (true);
        tail = new StringBuffer("\u653b\u51fb\u529b").append(monster.strength).toString();
        do {
            String entry = tail;
            if (new StringBuffer(String.valueOf(entry)).append("\u9632\u5fa1\u529b").append(monster.defence).toString().length() < 12) {
                tail = new StringBuffer(String.valueOf(entry)).append(" ").toString();
                continue;
            }
            detail[idx] = new StringBuffer(String.valueOf(entry)).append("\u9632\u5fa1\u529b").append(monster.defence).toString();
            ++idx;
            break;
        } while (true);
        tail = new StringBuffer("\u6b66\u5668").toString();
        do {
            String header = tail;
            if (header.length() < 12) {
                tail = new StringBuffer(String.valueOf(header)).append(" ").toString();
                continue;
            }
            detail[idx] = header;
            ++idx;
            break;
        } while (true);
        short wpPower = monster.getCard().power;
        String wpLine = null;
        // A positive weapon power is shown as a life bonus with a plus sign. Zero or negative
        // power is shown as attack with its sign flipped, so -12 shows as 12.
        wpLine = wpPower > 0 ? new StringBuffer("+\u751f\u547d").append(wpPower).toString() : new StringBuffer("\u653b\u51fb\u529b").append(-wpPower).toString();
        String padded = "\u6b66\u5668";
        do {
            if (padded.length() < 12) {
                padded = new StringBuffer(String.valueOf(padded)).append(" ").toString();
                continue;
            }
            break;
        } while (true);
        String nameLine = new StringBuffer("\u540d\u79f0:").append(monster.getCard().name).toString();
        do {
            if (nameLine.length() < 12) {
                nameLine = new StringBuffer(String.valueOf(nameLine)).append(" ").toString();
                continue;
            }
            detail[idx] = nameLine;
            ++idx;
            break;
        } while (true);
        // Remaining durability is the card's durability minus the unit's status, so 30 with status
        // 5 shows 25/30.
        wpLine = new StringBuffer().append(wpLine).append(" \u8010\u4e45:").append(monster.getCard().durability - monster.status).append("/").append(monster.getCard().durability).toString();
        do {
            if (wpLine.length() < 12) {
                wpLine = new StringBuffer(String.valueOf(wpLine)).append(" ").toString();
                continue;
            }
            detail[idx] = wpLine;
            ++idx;
            break;
        } while (true);
        this.popup.alignMode = 1;
        this.popup.setTextLines(detail, null, ResourceUtil.loadImage("/txt_lr.png"), 2, 12, 0, ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
        this.popup.redraw();
        Screen.removePage(this.popup);
    }

    /**
     * Applies a menu choice for the acting unit, where choice is the menu focus and -1 is the exit
     * entry. Any GameException raised while applying is dropped here with nothing printed.
     */
    private void handleMenuKey(int choice) {
        BattleUnit unit = (BattleUnit) this.level.turnOrder.elementAt(this.unitIndex);
        try {
            modes: switch (this.mode) {
                // The full action menus map choices 0 to 3 to moving, useWeapon, the item list and
                // the info popup. Every choice closes the menu first.
                case 1: 
                case 0: {
                    if (this.menu != null) {
                        Screen.removePage(this.menu);
                        this.menu = null;
                    }
                    switch (choice) {
                        case 3: {
                            this.previousMode = this.mode;
                            unit.subState = 1;
                            this.showUnitInfo(unit);
                            break modes;
                        }
                        case 0: {
                            // Move targeting begins on the next key: the range is computed and
                            // markers shown now, and case 5 of handleKey creates the cursor.
                            unit.subState = 5;
                            CombatRules.computeMoveRange(unit, false);
                            this.highlight.showMarkers = true;
                            Screen.redraw();
                            break modes;
                        }
                        case 2: {
                            this.previousMode = this.mode;
                            this.mode = 4;
                            this.buildMenu();
                            unit.subState = 2;
                            break modes;
                        }
                        case 1: {
                            this.previousMode = this.mode;
                            this.useWeapon(unit);
                            break modes;
                        }
                        // Exiting the menu ends the turn, and pickUpItem collects anything lying
                        // on the unit's cell on the way.
                        case -1: {
                            this.pickUpItem();
                        }
                    }
                    break;
                }
                // The post-move menus have no move entry, so the same actions sit one index lower:
                // 0 useWeapon, 1 items, 2 info.
                case 2: 
                case 3: {
                    if (this.menu != null) {
                        Screen.removePage(this.menu);
                        this.menu = null;
                    }
                    switch (choice) {
                        case 2: {
                            this.previousMode = this.mode;
                            unit.subState = 1;
                            this.showUnitInfo(unit);
                            break modes;
                        }
                        case 1: {
                            this.previousMode = this.mode;
                            this.mode = 4;
                            this.buildMenu();
                            unit.subState = 2;
                            break modes;
                        }
                        case 0: {
                            this.previousMode = this.mode;
                            this.useWeapon(unit);
                            break modes;
                        }
                        case -1: {
                            this.pickUpItem();
                        }
                    }
                    break;
                }
                case 4: {
                    // Cancelling the item list rebuilds the action menu the player came from.
                    if (choice == -1) {
                        if (this.menu != null) {
                            Screen.removePage(this.menu);
                            this.menu = null;
                        }
                        this.setMode(this.previousMode);
                        break;
                    }
                    // A choice past the last item, other than -1, does nothing and leaves the menu
                    // open.
                    if (choice < this.menuItems.size()) {
                        if (this.menu != null) {
                            Screen.removePage(this.menu);
                            this.menu = null;
                        }
                        Player game = GameContext.getInstance().saveData;
                        apply: {
                            if (this.selectedItem == null) break apply;
                            if (this.selectedItem.kind == '7') {
                                // Weapons sit after the goods in the list, so choice minus
                                // goods.size() is the weapon's index in the player's weapon list.
                                game.exchangeWeapon(choice - game.goods.size(), unit);
                                break apply;
                            }
                            if (this.selectedItem.kind != '5') break apply;
                            // Healing lowers damage by the item's amount but not below zero:
                            // damage 30 with amount 10 leaves 20, and with amount 50 leaves 0.
                            unit.damage = (short) (unit.damage - ((ItemData) this.selectedItem).amount > 0 ? unit.damage - ((ItemData) this.selectedItem).amount : 0);
                            game.removeGood(this.selectedItem.id);
                        }
                        // The list is rebuilt so counts and durabilities match the updated
                        // inventory.
                        this.mode = 4;
                        this.buildMenu();
                    }
                }
            }
        } catch (GameException ex) {
        }
    }

    /**
     * Remaining durability is the card's durability minus the unit's status. Exactly zero shows a
     * two-second notice and rebuilds the previous menu instead of entering attack targeting.
     */
    private void useWeapon(BattleUnit unit) throws GameException {
        if (unit.getCard().durability - unit.status == 0) {
            TextItem box = new TextItem();
            box.setText("\u6b66\u5668\u8010\u4e45\u4e0d\u8db3,\u8bf7\u66f4\u6362\u6b66\u5668", null, ResourceUtil.loadImage("/txt_ud.png"), 2, 10, 0, ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
            box.offsetY = (Screen.getScreenHeight() - box.getBoxHeight()) / 2;
            box.offsetX = (Screen.getScreenWidth() - box.getBoxWidth()) / 2;
            box.redraw();
            Screen.pushPage(box);
            Screen.redraw();
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ex1) {
                ex1.printStackTrace();
            }
            Screen.removePage(box);
            Screen.redraw();
            this.setMode(this.previousMode);
            return;
        }
        // Clearing the cursor makes handleKey's sub-state 6 branch create one at the unit on the
        // next key, using the range computed here.
        this.highlight.cursor = null;
        this.highlight.showMarkers = true;
        CombatRules.computeMoveRange(unit, true);
        unit.subState = 6;
        Screen.redraw();
    }

    /**
     * Ends the acting unit's turn, first taking any weapon code left on its cell.
     */
    private void pickUpItem() throws GameException {
        BattleUnit unit = (BattleUnit) this.level.turnOrder.elementAt(this.unitIndex);
        String code;
        if ((code = this.level.getCells()[unit.col][unit.row].label) != null) {
            Player game = GameContext.getInstance().saveData;
            // weapons and weaponWear are parallel lists that buildMenu reads with the same index,
            // so each new weapon gets a wear entry of 0.
            game.weapons.addElement(code);
            game.weaponWear.addElement(new Integer(0));
            this.popup = null;
            this.popup = new TextItem();
            this.popup.setText(new StringBuffer("  \u83b7\u5f97").append(GameContext.getInstance().getCardDef(code).name).append(" ").toString(), null, ResourceUtil.loadImage("/txt_ud.png"), 2, 10, 0, ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
            this.popup.redraw();
            Screen.pushPage(this.popup);
            Screen.redraw();
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ex1) {
                ex1.printStackTrace();
            }
            Screen.removePage(this.popup);
            // The cell's label is cleared so the same weapon cannot be picked up twice.
            this.level.getCells()[unit.col][unit.row].label = null;
        }
        this.highlight.update();
        Screen.redraw();
        // The turn passes to the next index in turnOrder.
        ++this.unitIndex;
        this.advanceTurn();
    }

    private void setMode(int newMode) {
        this.mode = newMode;
        this.buildMenu();
    }

    /**
     * A non-null choiceBox is what tells handleKey a dialog is open; it is pushed before setup,
     * with the same button image used for both buttons.
     */
    private void showDialog(int mode, String text, int maxValue) {
        this.choiceBox = new QuantityDialog();
        Screen.pushPage(this.choiceBox);
        Image back = ResourceUtil.loadImage("/confirm_bg.png");
        Image button = ResourceUtil.loadImage("/confirm_button.png");
        this.choiceBox.setup(text, 10, 10, back, 11, 11, button, 32, 16, button, 32, 16, mode, maxValue, 0, 20);
    }

    /**
     * Draws the menu for the current mode. Modes 0 to 3 use fixed label sets, and every menu ends
     * with an exit entry that handleMenuKey receives as -1.
     */
    private void buildMenu() {
        switch (this.mode) {
            case 0: {
                String[] positions = new String[]{"\u79fb \u52a8", "\u653b \u51fb", "\u7269 \u54c1", "\u72b6 \u6001"};
                this.showMenu(null, ResourceUtil.loadImage("/menu_sel.png"), positions, 11, 11, 0, 0, 2, 3, "\u4f11 \u606f");
                break;
            }
            case 1: {
                String[] positions = new String[]{"\u79fb \u52a8", "\u6cbb \u7597", "\u7269 \u54c1", "\u72b6 \u6001"};
                this.showMenu(null, ResourceUtil.loadImage("/menu_sel.png"), positions, 11, 11, 0, 0, 2, 3, "\u4f11 \u606f");
                break;
            }
            case 2: {
                String[] positions = new String[]{"\u653b \u51fb", "\u7269 \u54c1", "\u72b6 \u6001"};
                this.showMenu(null, ResourceUtil.loadImage("/menu_sel.png"), positions, 11, 11, 0, 0, 2, 3, "\u4f11 \u606f");
                break;
            }
            case 3: {
                String[] positions = new String[]{"\u6cbb \u7597", "\u7269 \u54c1", "\u72b6 \u6001"};
                this.showMenu(null, ResourceUtil.loadImage("/menu_sel.png"), positions, 11, 11, 0, 0, 2, 3, "\u4f11 \u606f");
                break;
            }
            case 4: {
                // The item list is rebuilt from the save data each time, with menuItems, labels
                // and icons filled at the same index.
                this.menuItems = null;
                this.menuItems = new Vector();
                Player game = GameContext.getInstance().saveData;
                String[] labels = null;
                PlainSprite[] icons = null;
                // With no goods and no weapons, labels and icons stay null and the menu shows only
                // its exit entry.
                if (game.goods.size() > 0 || game.weapons.size() > 0) {
                    labels = new String[game.goods.size() + game.weapons.size()];
                    icons = new PlainSprite[game.goods.size() + game.weapons.size()];
                }
                // With 2 goods and 3 weapons there are 5 entries, and entry 3 is weapons[1] with
                // its wear taken from weaponWear[1].
                for (int idx = 0; labels != null && idx < game.goods.size() + game.weapons.size(); ++idx) {
                    if (idx < game.goods.size()) {
                        this.menuItems.addElement(GameContext.getInstance().getItemDef((String) game.goods.elementAt(idx)));
                        labels[idx] = new StringBuffer(String.valueOf(GameContext.getInstance().getItemDef((String) game.goods.elementAt(idx)).name)).append("x").append((Integer) game.goodsCounts.elementAt(idx)).toString();
                        Image icon = ResourceUtil.loadImage("/m1.png");
                        icons[idx] = new PlainSprite(icon, icon.getWidth(), icon.getHeight());
                    } else if (idx >= game.goods.size()) {
                        this.menuItems.addElement(GameContext.getInstance().getCardDef((String) game.weapons.elementAt(idx - game.goods.size())));
                        CardDef card = GameContext.getInstance().getCardDef((String) game.weapons.elementAt(idx - game.goods.size()));
                        labels[idx] = new StringBuffer(String.valueOf(card.name)).append(" \u6301\u4e45:").append(card.durability - ((Integer) game.weaponWear.elementAt(idx - game.goods.size())).intValue()).toString();
                        Image icon = ResourceUtil.loadImage("/s1.png");
                        icons[idx] = new PlainSprite(icon, icon.getWidth(), icon.getHeight());
                    }
                    // Icons are created hidden.
                    icons[idx].setVisible(false);
                }
                this.showMenu(icons, ResourceUtil.loadImage("/menu_sel.png"), labels, 11, 11, 0, 0, 2, 3, " \u53d6 \u6d88");
                // The info box opens at once for whichever item the new menu focuses.
                if (this.menu.getFocus() < this.menuItems.size() && this.menu.getFocus() >= 0) {
                    this.showItemInfo((Item) this.menuItems.elementAt(this.menu.getFocus()));
                }
            }
        }
    }

    /**
     * Replaces the menu field without removing the old page; callers take the previous menu off
     * Screen themselves. Buttons are set before the push, and setup runs after it.
     */
    private void showMenu(PlainSprite[] buttons, Image image, String[] options, int insetX, int insetY, int x, int y, int spacing, int lines, String exit) {
        this.menu = null;
        this.menu = new Menu();
        if (buttons != null) {
            this.menu.setButtons(buttons);
        }
        Screen.pushPage(this.menu);
        this.menu.setup(options, image, insetX, insetY, x, y, spacing, lines, exit);
        System.gc();
    }

    /**
     * Trigger checks come before the end-of-round check, so a ready trigger always runs before the
     * next unit acts or a new round starts. The current state is saved in nextState, and state 4
     * restores it when the trigger's sequence finishes, then sets up the unit whose turn comes
     * next. nextState is also used to hold a unit's
     * sub-state for returning from the info popup, so entering a trigger overwrites any value
     * saved there.
     */
    private void advanceTurn() throws GameException {
        if ((this.pendingIndex = this.level.findReadyTrigger()) != -1) {
            this.nextState = this.state;
            this.state = 4;
            return;
        }
        // The index reaches exactly turnOrder.size() because every caller increments it by one. The
        // unit is looked up only below this check.
        if (this.unitIndex == this.level.turnOrder.size()) {
            // State 1 only acts on the next key press, which re-sorts turnOrder before the new
            // round's first unit is chosen.
            this.state = 1;
            this.unitIndex = 0;
            return;
        }
        BattleUnit monster = (BattleUnit) this.level.turnOrder.elementAt(this.unitIndex);
        // Units of type '2' are handled automatically in state 3, where they are cast to EnemyUnit.
        // Every other type gets player control in state 2, starting in sub-state 0 (cursor
        // browsing).
        if (monster.type == '2') {
            this.state = 3;
        } else {
            monster.subState = 0;
            this.state = 2;
        }
        // The state and sub-state are set before the death check, so a dead unit's values are left
        // in place and then replaced by the recursive call for the next index. Recursion depth
        // equals the number of consecutive dead units. When the recursion reaches the end of
        // turnOrder, it starts a new round through state 1.
        if (monster.isDead()) {
            ++this.unitIndex;
            this.advanceTurn();
        }
    }
}
