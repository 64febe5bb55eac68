/*
 * Writes a definitions record and a saved player into the record store, then picks the main menu's
 * load item. It then checks that the city opens with that player. Money, map, units, events, goods
 * and weapons from the saved XML are each read back from the player.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: with a saved game, "载入进度" brings the saved player back into the city. */
public class LoadTest {
    /**
     * Goods and weapons hold comma-separated pairs, each ended by a semicolon; goods 1,3 comes
     * back as id 1 with count 3.
     */
    static final String SAVE = "<player username=\"u\" nick=\"n\" mapid=\"battle_2\" money=\"77\" >\n<units num=\"2\">\n"
            + "<unit attribute=\"帝辛;0;0;0;2;17;0;6;6;9;4;0;3;4;1;1;0;1;3;4;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;40;\"/>"
            + "<unit attribute=\"药师;0;0;0;1;16;0;3;5;1;1;5;9;5;5;1;3;1;5;4;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;\"/>"
            + "</units><events>muye;</events><goods>1,3;</goods><weapons>3,0;</weapons></player>";

    @Test
    public void loadRestoresTheSavedPlayer() throws Exception {
        start();
        Object store = cls("SaveStore").newInstance();
        invoke(store, "initRecords");
        // The definitions text goes in before the slot, and card definition 3 is looked up from it
        // after loading.
        invoke(store, "saveValue", cls("TextUtil").getMethod("readTextResource", String.class).invoke(null, "/data/good.xml"));
        invoke(store, "saveSlot", Integer.valueOf(2), SAVE);
        Object flow = mainMenu();
        assertEquals("载入进度", ((String[]) get(get(flow, "mainMenu"), "items"))[0]);
        press(FIRE);
        waitCity();
        Object player = player();
        assertEquals(77, num(player, "money"));
        assertEquals("battle_2", get(player, "mapId"));
        // The first saved unit becomes the leader and the second goes into the units vector.
        assertEquals(2, num(get(player, "leader"), "level"));
        assertEquals("药师", get(vec(player, "units").elementAt(0), "label"));
        assertEquals("[1]", vec(player, "goods").toString());
        assertEquals("[3]", vec(player, "goodsCounts").toString());
        assertEquals("[3]", vec(player, "weapons").toString());
        assertTrue(((Boolean) invoke(player, "hasEvent", "muye")).booleanValue());
        assertNotNull(invoke(ctx(), "getCardDef", "3"));
    }
}
