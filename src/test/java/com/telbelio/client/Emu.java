/*
 * Runs the game MIDlet in MicroEmulator's headless mode on a daemon thread and reaches its objects
 * by reflection through the MIDlet's class loader. Each key press goes through the screen's
 * keyPressed and waits until the game loop has taken the key, so tests move in step with the loop.
 * Every wait polls a condition through waitFor, and the higher helpers chain presses and waits to
 * reach the main menu, the city, a battle's first player turn or a won battle's save question.
 */
package com.telbelio.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;

/**
 * Test helper: starts MainMidlet in MicroEmulator's headless mode and reaches the game's objects
 * by reflection, since they live in MicroEmulator's MIDlet class loader.
 */
public final class Emu {

    /**
     * Negative codes for the arrows, select and a soft key, handed to keyPressed as they are;
     * ExitTest shows FIRE left in pendingKey as 53.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

    /**
     * The emulator's main runs the game, so it gets its own daemon thread that cannot keep the JVM
     * alive; "--rms memory" keeps record stores in memory only. start returns once a MIDlet exists
     * and GameContext has a scene.
     */
    public static void start() throws Exception {
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "com.telbelio.client.MainMidlet"});
            }
        });
        t.setDaemon(true);
        t.start();
        waitFor("the game screen", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(MIDletBridge.getCurrentMIDlet() != null && get(ctx(), "scene") != null);
            }
        });
    }

    /**
     * GameContext is loaded through the MIDlet's own class loader; the test's loader would give a
     * separate class with a separate singleton.
     */
    public static Object ctx() throws Exception {
        Class c = Class.forName("unnamed.GameContext", true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        return c.getMethod("getInstance").invoke(null);
    }

    public static Object screen() throws Exception {
        return get(ctx(), "scene");
    }

    /**
     * The scene the game screen shows, such as CityCanvas or BattleState, which the wait helpers
     * compare by simple name.
     */
    public static Object scene() throws Exception {
        return get(screen(), "scene");
    }

    public static Object player() throws Exception {
        return get(ctx(), "saveData");
    }

    public static Class cls(String name) throws Exception {
        return Class.forName("unnamed." + name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /**
     * Searches the class and then each superclass, since getDeclaredField sees one class's own
     * fields only; setAccessible lets private fields be read and set.
     */
    private static Field field(Class c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    /**
     * Through Number, a byte, short, int or long field all come back as an int.
     */
    public static int num(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    public static void set(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    /**
     * Takes the first method with that name and argument count, subclass before superclass;
     * parameter types are not compared, and primitives are passed as their wrapper objects.
     */
    public static Object invoke(Object o, String name, Object... args) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            Method[] ms = c.getDeclaredMethods();
            for (int i = 0; i < ms.length; i++) {
                if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
                    ms[i].setAccessible(true);
                    return ms[i].invoke(o, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Presses a key as the device does, once the game has taken the one before. */
    public static void press(int keyCode) throws Exception {
        final Object screen = screen();
        // Waiting first keeps this press from replacing a key the loop has not taken yet;
        // pendingKey 0 means no key is waiting.
        waitFor("the previous key to be taken", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(num(screen, "pendingKey") == 0);
            }
        });
        invoke(screen, "keyPressed", Integer.valueOf(keyCode));
        waitFor("the key to be taken", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(num(screen, "pendingKey") == 0);
            }
        });
        // The loop takes a key under the scene lock and handles it before letting go.
        synchronized (get(screen, "lock")) {
        }
    }

    public static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** The text of a text box, all pages. */
    public static String text(Object textItem) throws Exception {
        // Lines are joined without separators and null lines skipped, so callers search the result
        // with indexOf.
        StringBuffer b = new StringBuffer();
        String[][] pages = (String[][]) get(textItem, "pages");
        for (int i = 0; i < pages.length; i++) {
            for (int j = 0; j < pages[i].length; j++) {
                if (pages[i][j] != null) b.append(pages[i][j]);
            }
        }
        return b.toString();
    }

    public static Object display() throws Exception {
        return javax.microedition.lcdui.Display.getDisplay((javax.microedition.midlet.MIDlet) MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Display.setCurrent takes effect on the emulator's event thread. */
    public static void waitDisplay(final Object shown) throws Exception {
        waitFor(shown + " on the display", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(display() == shown);
            }
        });
    }

    /**
     * Reads the slot through a new SaveStore, the class the game saves with, and returns its value
     * field after loadSlot.
     */
    public static Object store(int slot) throws Exception {
        Object store = cls("SaveStore").newInstance();
        invoke(store, "loadSlot", Integer.valueOf(slot));
        return get(store, "value");
    }

    public static java.util.Vector vec(Object o, String name) throws Exception {
        return (java.util.Vector) get(o, name);
    }

    /**
     * Polls every 50 ms for up to 60 s. An exception from the condition, such as a null field
     * while a scene is changing, counts as not yet, and the last one is named in the timeout
     * error.
     */
    public static void waitFor(String what, Callable condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + (last == null ? "" : ": " + last));
    }

    public static void waitScene(final String simpleName) throws Exception {
        // Simple names are compared because the classes come from the MIDlet's loader, not the
        // test's.
        waitFor(simpleName, new Callable() {
            public Object call() throws Exception {
                Object s = scene();
                return Boolean.valueOf(s != null && s.getClass().getSimpleName().equals(simpleName));
            }
        });
    }

    public static void waitField(final Object o, final String name, final Object value) throws Exception {
        waitFor(name + " = " + value, new Callable() {
            public Object call() throws Exception {
                Object v = get(o, name);
                return Boolean.valueOf(value == null ? v == null : value.equals(v));
            }
        });
    }

    /** Starts the game and ends the blinking prompt with a key, up to the built main menu. */
    public static Object toMainMenu() throws Exception {
        start();
        return mainMenu();
    }

    /** Ends the blinking prompt with a key and waits for the main menu. */
    public static Object mainMenu() throws Exception {
        // Any key ends the prompt; the menu counts as built once introRunning is false and its
        // state is 1.
        press(FIRE);
        waitFor("the main menu", new Callable() {
            public Object call() throws Exception {
                Object flow = scene();
                return Boolean.valueOf(flow != null && Boolean.FALSE.equals(get(flow, "introRunning"))
                        && num(get(flow, "mainMenu"), "state") == 1);
            }
        });
        return scene();
    }

    /** Chooses "开始游戏" on a main menu without a save and waits for the city's menu. */
    public static Object newGame() throws Exception {
        toMainMenu();
        press(FIRE);
        return waitCity();
    }

    public static Object waitCity() throws Exception {
        waitScene("CityCanvas");
        final Object city = scene();
        // Both the scene and its menu are waited for, so tests press keys only after the menu's
        // state is 1.
        waitMenu(city);
        return city;
    }

    public static void waitMenu(final Object owner) throws Exception {
        waitFor("a menu", new Callable() {
            public Object call() throws Exception {
                Object menu = get(owner, "menu");
                return Boolean.valueOf(menu != null && num(menu, "state") == 1);
            }
        });
    }

    /** A new game, then the battle from the city. */
    public static Object toBattle() throws Exception {
        newGame();
        return battleFromCity();
    }

    /** From the city, "开始战斗" (the menu's last entry), then the opening events up to the player's first unit. */
    public static Object battleFromCity() throws Exception {
        // From the city menu's first entry, UP moves the focus to its last, the battle entry.
        press(UP);
        press(FIRE);
        waitScene("BattleState");
        final Object battle = scene();
        // FIRE is pressed through the opening dialogs until state 2, the player's turn.
        playUntil(battle, "the player's turn", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(num(battle, "state") == 2);
            }
        });
        return battle;
    }

    /**
     * The acting unit is the turnOrder entry at unitIndex, not the units entry at that index.
     */
    public static Object acting(Object battle) throws Exception {
        return ((java.util.Vector) get(get(battle, "level"), "turnOrder")).elementAt(num(battle, "unitIndex"));
    }

    /**
     * Index into the level's units list; BattleStartTest shows the leader at 0, and fell leaves
     * units in place, so indexes do not shift.
     */
    public static Object unit(Object battle, int index) throws Exception {
        return ((java.util.Vector) get(get(battle, "level"), "units")).elementAt(index);
    }

    /**
     * Walks the battle cursor to (x, y) with the arrows, over the cells the acting unit's sub-state
     * lets it cross: any cell while browsing, the move range while moving, the reach while aiming.
     */
    public static void cursorTo(final Object battle, final int x, final int y) throws Exception {
        Object unit = acting(battle);
        int subState = num(unit, "subState");
        Object[][] cells = (Object[][]) invoke(get(battle, "level"), "getCells");
        Object cursor = get(get(battle, "highlight"), "cursor");
        // Without a cursor the search starts from the unit's own cell.
        int cx = cursor == null ? num(unit, "col") : num(cursor, "x");
        int cy = cursor == null ? num(unit, "row") : num(cursor, "y");
        int w = cells.length, h = cells[0].length;
        // A cell (x, y) is numbered x * h + y; with h = 8, (2, 3) is 19, and 19 / 8 = 2, 19 % 8 =
        // 3 recover it. from holds each reached cell's predecessor, -1 when unreached, and the
        // start points to itself so it counts as reached.
        int[] from = new int[w * h];
        java.util.Arrays.fill(from, -1);
        java.util.LinkedList queue = new java.util.LinkedList();
        queue.add(Integer.valueOf(cx * h + cy));
        from[cx * h + cy] = cx * h + cy;
        // Neighbours are tried up, down, left, right; y grows downward, matching the keys chosen
        // below.
        int[][] steps = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        while (!queue.isEmpty()) {
            int at = ((Integer) queue.removeFirst()).intValue();
            for (int i = 0; i < 4; i++) {
                int nx = at / h + steps[i][0], ny = at % h + steps[i][1];
                if (nx < 0 || ny < 0 || nx >= w || ny >= h || from[nx * h + ny] != -1) continue;
                Object cell = cells[nx][ny];
                // Sub-state 5 crosses only visited cells, 6 only cells inAttackRange, any other
                // every cell whose cellType is not -2.
                boolean open = subState == 5 ? Boolean.TRUE.equals(get(cell, "visited"))
                        : subState == 6 ? Boolean.TRUE.equals(get(cell, "inAttackRange")) : num(cell, "cellType") != -2;
                if (!open) continue;
                from[nx * h + ny] = at;
                queue.add(Integer.valueOf(nx * h + ny));
            }
        }
        // Breadth-first search gives the fewest presses; a target the rule above shuts off fails
        // at once instead of timing out.
        if (from[x * h + y] == -1) throw new AssertionError("cursor cannot reach " + x + "," + y);
        java.util.LinkedList keys = new java.util.LinkedList();
        // Walks back from the target along from, adding each key at the front so the list runs
        // start to target; each step changes one coordinate by 1, so a dy of -1 is UP and a dx of
        // 1 is RIGHT.
        for (int at = x * h + y; at != cx * h + cy; at = from[at]) {
            int dx = at / h - from[at] / h, dy = at % h - from[at] % h;
            keys.addFirst(Integer.valueOf(dy < 0 ? UP : dy > 0 ? DOWN : dx < 0 ? LEFT : RIGHT));
        }
        for (int i = 0; i < keys.size(); i++) {
            press(((Integer) keys.get(i)).intValue());
        }
        // Checks that the game's cursor ended on the cell the search aimed for.
        waitFor("the cursor on " + x + "," + y, new Callable() {
            public Object call() throws Exception {
                Object c = get(get(battle, "highlight"), "cursor");
                return Boolean.valueOf(c != null && num(c, "x") == x && num(c, "y") == y);
            }
        });
    }

    /** Waits for the acting unit's sub-state, 2 being a menu that is up. */
    public static void waitSubState(final Object battle, final Object unit, final int subState) throws Exception {
        waitFor("sub-state " + subState, new Callable() {
            public Object call() throws Exception {
                // The unit must also be the acting one; for sub-state 2 the battle's menu must be
                // up with state 1 as well.
                if (acting(battle) != unit || num(unit, "subState") != subState) return Boolean.FALSE;
                return Boolean.valueOf(subState != 2 || (get(battle, "menu") != null && num(get(battle, "menu"), "state") == 1));
            }
        });
    }

    /** Presses select while a dialog step of the running sequence waits for it, until the condition holds. */
    public static void playUntil(final Object battle, String what, final Callable done) throws Exception {
        waitFor(what, new Callable() {
            public Object call() throws Exception {
                Object sequencer = get(battle, "sequencer");
                // At most one FIRE per poll, and only while the current step is a RoleDialog or
                // GiveSilverAction showing an unfinished dialog; done is checked after that press.
                if (sequencer != null && !Boolean.TRUE.equals(get(sequencer, "finished"))) {
                    Object step = ((Object[]) get(sequencer, "steps"))[num(sequencer, "index")];
                    String kind = step.getClass().getSimpleName();
                    if ((kind.equals("RoleDialog") || kind.equals("GiveSilverAction")) && get(step, "dialog") != null
                            && !Boolean.TRUE.equals(get(step, "finished"))) {
                        press(FIRE);
                    }
                }
                return done.call();
            }
        });
    }

    /** The acting unit opens its menu on its own cell and chooses rest, the menu's last entry. */
    public static void rest() throws Exception {
        // FIRE opens the menu on the unit's cell; UP moves the focus from the first entry to the
        // last, rest.
        press(FIRE);
        press(UP);
        press(FIRE);
    }

    /** Takes a unit off the field as a fallen one. */
    public static void fell(Object battle, int index) throws Exception {
        // Damage equal to maxHp and an empty cell take the unit off the field, while it stays in
        // the units list.
        Object unit = unit(battle, index);
        set(unit, "damage", Short.valueOf(((Number) get(unit, "maxHp")).shortValue()));
        Object[][] cells = (Object[][]) invoke(get(battle, "level"), "getCells");
        set(cells[num(unit, "col")][num(unit, "row")], "occupant", null);
    }

    /** In a battle at the player's turn: the enemies (units 1 and 2) fall, the unit rests, and the victory runs up to the save question. */
    public static void winUpToTheSaveQuestion(final Object battle) throws Exception {
        // Units 1 and 2 are the enemies here; the wait ends once choiceBox is set, which
        // SaveProgressStep does when it asks to save.
        fell(battle, 1);
        fell(battle, 2);
        rest();
        playUntil(battle, "the save question", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(get(battle, "choiceBox") != null);
            }
        });
    }
}
