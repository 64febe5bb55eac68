/*
 * Moves the leader onto cell 3,1, which carries item label 3, and then chooses rest. The label is
 * cleared, weapon 3 with wear 0 joins the player's weapons, and unit 3 acts next.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: resting picks up the item lying on the unit's cell and passes the turn on. */
public class RestTest {
    @Test
    public void restPicksUpTheItem() throws Exception {
        Object battle = toBattle();
        Object leader = unit(battle, 0);
        Object[][] cells = (Object[][]) invoke(get(battle, "level"), "getCells");
        assertEquals("3", get(cells[3][1], "label"));
        press(FIRE);
        press(FIRE);
        cursorTo(battle, 3, 1);
        press(FIRE);
        assertEquals(3, num(leader, "col"));
        press(UP);
        press(FIRE);
        assertNull(get(cells[3][1], "label"));
        assertEquals("[3]", vec(player(), "weapons").toString());
        assertEquals("[0]", vec(player(), "weaponWear").toString());
        assertSame(unit(battle, 3), acting(battle));
    }
}
