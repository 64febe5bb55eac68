/*
 * Plays the leader's and healer's turns by key presses, following subState, the cursor, menus and
 * cells. The subStates seen are 0 for browsing, 1 for the status popup, 2 for the command menu, 5
 * for choosing a move cell and 6 for choosing an attack target. After the leader attacks, the
 * healer acts. Once the battle is back in state 2 with the leader acting, the leader kills the
 * soldier and levels up. Play then continues to the healer's next turn.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job: the player's turn: browse, status, menu, move, attack, kill, level up, and a healer's turn. */
public class PlayerTurnTest {
    @Test
    public void playerTurns() throws Exception {
        final Object battle = toBattle();
        Object leader = unit(battle, 0), soldier = unit(battle, 1);
        final Object healer = unit(battle, 3);
        press(RIGHT);
        Object cursor = get(get(battle, "highlight"), "cursor");
        assertEquals(2, num(cursor, "x"));
        assertEquals(1, num(cursor, "y"));
        press(DOWN);
        // FIRE on another unit's cell opens its status popup rather than a menu.
        press(FIRE);
        assertEquals(1, num(leader, "subState"));
        assertTrue(text(get(battle, "popup")).indexOf("周兵") != -1);
        press(FIRE);
        assertEquals(0, num(leader, "subState"));
        cursorTo(battle, 1, 1);
        press(FIRE);
        assertEquals(2, num(leader, "subState"));
        assertEquals("移 动", ((String[]) get(get(battle, "menu"), "items"))[0]);
        press(FIRE);
        assertEquals(5, num(leader, "subState"));
        cursorTo(battle, 1, 2);
        press(FIRE);
        assertEquals(1, num(leader, "col"));
        assertEquals(2, num(leader, "row"));
        Object[][] cells = (Object[][]) invoke(get(battle, "level"), "getCells");
        assertSame(leader, get(cells[1][2], "occupant"));
        assertNull(get(cells[1][1], "occupant"));
        // Once the unit has moved, the move item is gone and attack heads the menu.
        assertEquals("攻 击", ((String[]) get(get(battle, "menu"), "items"))[0]);

        set(leader, "hitChance", Short.valueOf((short) 0));
        press(FIRE);
        assertEquals(6, num(leader, "subState"));
        cursorTo(battle, 2, 2);
        press(FIRE);
        assertEquals("power 9, strength 5, the target's defence 3", 11, num(soldier, "damage"));
        assertSame(healer, acting(battle));

        set(leader, "damage", Short.valueOf((short) 5));
        press(FIRE);
        assertEquals("治 疗", ((String[]) get(get(battle, "menu"), "items"))[1]);
        press(DOWN);
        press(FIRE);
        cursorTo(battle, 1, 2);
        press(FIRE);
        assertEquals("healed", 0, num(leader, "damage"));

        waitFor("the leader's next turn", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(num(battle, "state") == 2);
            }
        });
        assertSame(leader, acting(battle));
        set(leader, "exp", Integer.valueOf(90));
        // The soldier's cell is read afresh because it may have changed since the first attack. If
        // its Manhattan distance from the leader is over 1, the leader first moves beside it.
        // Otherwise DOWN picks attack, which sits below move.
        int sx = num(soldier, "col"), sy = num(soldier, "row");
        if (Math.abs(sx - num(leader, "col")) + Math.abs(sy - num(leader, "row")) > 1) {
            press(FIRE);
            press(FIRE);
            int[][] around = {{sx - 1, sy}, {sx + 1, sy}, {sx, sy - 1}, {sx, sy + 1}};
            for (int i = 0; i < 4; i++) {
                // A neighbour qualifies only if the move range marked it visited and it has no
                // occupant; the first match in left, right, up, down order is used.
                if (around[i][0] >= 0 && around[i][1] >= 0 && Boolean.TRUE.equals(get(cells[around[i][0]][around[i][1]], "visited"))
                        && get(cells[around[i][0]][around[i][1]], "occupant") == null) {
                    cursorTo(battle, around[i][0], around[i][1]);
                    break;
                }
            }
            press(FIRE);
        } else {
            press(FIRE);
            press(DOWN);
        }
        // Both branches end with attack selected, so this FIRE starts target choice.
        press(FIRE);
        cursorTo(battle, sx, sy);
        press(FIRE);
        assertTrue(((Boolean) invoke(soldier, "isDead")).booleanValue());
        assertNull(get(cells[sx][sy], "occupant"));
        assertEquals("a level for 100 experience", 2, num(leader, "level"));
        // With 90 experience and a level at 100, 23 left over means the kill gave 33.
        assertEquals(23, num(leader, "exp"));
        // The 'k' trigger (the leader fells the soldier) speaks, then the healer's turn starts afresh.
        Object trigger = ((Object[]) get(get(battle, "level"), "triggers"))[0];
        // Keeps the battle playing, through the trigger's speech, until the healer acts again from
        // browsing; the trigger's first step must have finished by then.
        playUntil(battle, "the healer's turn", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(num(battle, "state") == 2 && acting(battle) == healer && num(healer, "subState") == 0);
            }
        });
        assertEquals(Boolean.TRUE, get(((Object[]) get(trigger, "steps"))[0], "finished"));
    }
}
