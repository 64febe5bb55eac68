/*
 * Wins the first battle and saves, then wins the second, whose save step's next level ends the
 * game: the credits block for ten seconds and the midlet quits.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job: battle_1 won and saved, battle_2 won: the credits show and the game quits. */
public class CreditsTest {
    @Test
    public void lastVictoryShowsTheCredits() throws Exception {
        final Object first = toBattle();
        winUpToTheSaveQuestion(first);
        // LEFT answers the question with save, so slot 2 holds the player with battle_2 as its
        // map.
        press(LEFT);
        waitCity();
        assertTrue("saved", ((String) store(2)).indexOf("mapid=\"battle_2\"") != -1);
        final Object second = battleFromCity();
        assertEquals("第二战 孟津", get(get(second, "level"), "name"));
        assertEquals(4, vec(get(second, "level"), "units").size());
        fell(second, 1);
        fell(second, 2);
        final Object screen = screen();
        Object player = player();
        // Timed from before the last rest so the whole credits pause falls inside the measured
        // span.
        long restAt = System.currentTimeMillis();
        rest();
        playUntil(second, "the end of the game", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(Boolean.FALSE.equals(get(screen, "running")));
            }
        });
        assertTrue("the credits stay up ten seconds", System.currentTimeMillis() - restAt >= 10000);
        assertEquals(130, num(player, "money"));
    }
}
