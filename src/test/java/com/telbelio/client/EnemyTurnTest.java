/*
 * Plays one enemy round and checks where the soldier and archer end and how much damage the healer
 * and the leader took.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job: the enemy's turn: walk toward the leader, stay without automove, attack the best target. */
public class EnemyTurnTest {
    @Test
    public void enemiesAct() throws Exception {
        final Object battle = toBattle();
        Object leader = unit(battle, 0), soldier = unit(battle, 1), archer = unit(battle, 2), healer = unit(battle, 3);
        // By the player's first turn the enemies have already moved once, so these are their
        // positions after that move.
        assertEquals("the archer without automove stays", 6, num(archer, "col"));
        assertEquals(6, num(archer, "row"));
        assertEquals("the soldier walked toward the leader", 2, num(soldier, "col"));
        assertEquals(2, num(soldier, "row"));
        set(soldier, "hitChance", Short.valueOf((short) 0));
        // Each rest ends one acting unit's turn; two of them pass the round to the enemies, and
        // the wait ends when the player's turn, state 2, comes back.
        rest();
        rest();
        waitFor("the next round", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(num(battle, "state") == 2);
            }
        });
        assertEquals("the healer takes more: power 3 with the element bonus, strength 5, defence 1", 7, num(healer, "damage"));
        assertEquals(0, num(leader, "damage"));
        assertEquals(1, Math.abs(num(soldier, "col") - num(healer, "col")) + Math.abs(num(soldier, "row") - num(healer, "row")));
        assertEquals(6, num(archer, "col"));
        assertEquals(6, num(archer, "row"));
    }
}
