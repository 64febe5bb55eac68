package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: the player's side falls: the saved player comes back and the city opens at the same level. */
public class DefeatTest {
    @Test
    public void defeatReturnsToTheCity() throws Exception {
        Object battle = toBattle();
        Object leader = unit(battle, 0);
        set(player(), "money", Integer.valueOf(999));
        fell(battle, 3);
        set(leader, "damage", Short.valueOf((short) (num(leader, "maxHp") - 1)));
        rest();
        waitCity();
        assertTrue(((Boolean) invoke(leader, "isDead")).booleanValue());
        assertEquals(50, num(player(), "money"));
        assertEquals("battle_1", get(player(), "mapId"));
        assertNotSame(leader, get(player(), "leader"));
    }
}
