/*
 * Starts a new game and checks the fresh player: a class-1 leader at level 1 with card 2 and 15
 * hit points, 50 money, the first map and no other units. Record 1 of the store must then hold the
 * definitions text, and record 2 the player's own XML.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: a new game opens the city with a fresh player, saved in the record store. */
public class NewGameTest {
    @Test
    public void newGameOpensTheCity() throws Exception {
        newGame();
        Object player = player();
        Object leader = get(player, "leader");
        assertEquals(Character.valueOf('1'), get(leader, "kind"));
        assertEquals(1, num(leader, "level"));
        assertEquals("2", get(leader, "cardId"));
        assertEquals(15, num(leader, "maxHp"));
        assertEquals(50, num(player, "money"));
        assertEquals("battle_1", get(player, "mapId"));
        assertEquals(0, ((java.util.Vector) get(player, "units")).size());
        assertEquals(cls("TextUtil").getMethod("readTextResource", String.class).invoke(null, "/data/good.xml"), store(1));
        assertEquals(invoke(player, "toXml"), store(2));
    }
}
