package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: all enemies fall: silver, the ally joins, the save question is skipped, the city opens at the next level. */
public class VictoryTest {
    @Test
    public void victoryWithoutSaving() throws Exception {
        final Object battle = toBattle();
        Object healer = unit(battle, 3);
        winUpToTheSaveQuestion(battle);
        Object player = player();
        assertEquals(80, num(player, "money"));
        assertSame(healer, vec(player, "units").elementAt(0));
        assertEquals(Character.valueOf('1'), get(healer, "type"));
        press(RIGHT);
        waitCity();
        assertEquals("battle_2", get(player(), "mapId"));
        assertTrue("not saved", ((String) store(2)).indexOf("mapid=\"battle_1\"") != -1);
    }
}
