/*
 * Starts a new game, points the player's mapId at battle_2 and chooses the city's battle entry,
 * then checks the loaded level's name, unit list and grid.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: "开始战斗" in the city opens the level the player's mapid names. */
public class BattleStartTest {
    @Test
    public void startBattleOpensTheMapidLevel() throws Exception {
        newGame();
        set(player(), "mapId", "battle_2");
        press(UP);
        press(FIRE);
        waitScene("BattleState");
        Object level = get(scene(), "level");
        assertEquals("第二战 孟津", get(level, "name"));
        assertSame(get(player(), "leader"), vec(level, "units").elementAt(0));
        assertEquals(3, vec(level, "units").size());
        // getCells is indexed by column first, so this length is the grid's width.
        assertEquals(8, ((Object[]) invoke(level, "getCells")).length);
    }
}
