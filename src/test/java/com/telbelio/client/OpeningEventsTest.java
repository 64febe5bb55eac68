/*
 * Enters the first battle and follows the sequencer's opening steps. The test waits until the
 * running step is a role dialog on show, then checks that earlier steps moved the units into
 * place. It shows that the sequence holds at that dialog until FIRE. After that the battle reaches
 * state 2 with every step finished, the event set on the player, the level's events cleared and
 * the leader acting.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job: a battle's opening events place the units, speak, show a text, set an event, then the round starts. */
public class OpeningEventsTest {
    @Test
    public void openingEventsThenFirstRound() throws Exception {
        newGame();
        press(UP);
        press(FIRE);
        waitScene("BattleState");
        final Object battle = scene();
        waitFor("the leader's line", new Callable() {
            public Object call() throws Exception {
                Object sequencer = get(battle, "sequencer");
                // The sequencer's index points into its steps array at the step now running.
                Object step = ((Object[]) get(sequencer, "steps"))[num(sequencer, "index")];
                return Boolean.valueOf(step.getClass().getSimpleName().equals("RoleDialog") && get(step, "dialog") != null);
            }
        });
        Object[] steps = (Object[]) get(get(battle, "sequencer"), "steps");
        Object[][] cells = (Object[][]) invoke(get(battle, "level"), "getCells");
        int[][] placed = {{6, 2}, {6, 6}, {1, 3}};
        for (int i = 0; i < 3; i++) {
            Object unit = unit(battle, i + 1);
            assertEquals(placed[i][0], num(unit, "col"));
            assertEquals(placed[i][1], num(unit, "row"));
            assertSame(unit, get(cells[placed[i][0]][placed[i][1]], "occupant"));
        }
        // The unit that started on 7,1 has moved away from it.
        assertNull("the enemy walked off its start cell", get(cells[7][1], "occupant"));
        Thread.sleep(1000);
        // After a full second the index is still 3, so the dialog step does not advance by itself,
        // and the event flag is still unset.
        assertEquals("the line waits for select", 3, num(get(battle, "sequencer"), "index"));
        assertFalse(((Boolean) invoke(player(), "hasEvent", "muye")).booleanValue());
        press(FIRE);
        waitField(battle, "state", Integer.valueOf(2));
        for (int i = 0; i < steps.length; i++) {
            assertEquals(Boolean.TRUE, get(steps[i], "finished"));
        }
        assertTrue(((Boolean) invoke(player(), "hasEvent", "muye")).booleanValue());
        assertNull(get(get(battle, "level"), "events"));
        assertSame(get(player(), "leader"), acting(battle));
    }
}
