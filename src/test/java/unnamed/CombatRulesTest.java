/*
 * Checks combat formulas on units built from the real definitions file, without the emulator. The
 * first test covers the element bonus, damage with its sign and rounding, healing, and hit rolls.
 * The second covers which card types each class may use, ranges, move range bounds, and stat
 * growth on level-up.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Data.unit;

import org.junit.Test;

public class CombatRulesTest {
    @Test
    public void damageElementAndHealing() throws Exception {
        Data.defs();
        Unit leader = (Unit) unit(new Unit(), '1', "2");
        BattleUnit soldier = unit(new EnemyUnit(), '1', "6");
        BattleUnit healer = unit(new Warrior(), '5', "5");
        assertEquals(0, CombatRules.elementBonus(leader, soldier));
        assertEquals("card type 2 beats 1", 10, CombatRules.elementBonus(soldier, leader));
        // Called on the target with the attacker as argument: negative values harm, positive ones
        // heal. The attacker's bonus over the target scales the base, as the 110 in the next line
        // shows.
        assertEquals(-11, soldier.computeDamage(leader));
        // Integer division truncates -330 / 100 toward zero, giving -3.
        assertEquals("-3 * 110 / 100 - 5 + 3", -5, leader.computeDamage(soldier));
        leader.skillLevels[0] = 2;
        assertEquals("the skill level adds", -16, soldier.computeDamage(leader));
        assertEquals("a healer's power is flat", 8, leader.computeDamage(healer));
        soldier.defence = 50;
        // With defence 50 the result would turn positive, and it stays at 0.
        assertEquals("never heals an enemy", 0, soldier.computeDamage(leader));
        leader.hitChance = 0;
        assertFalse(leader.rollHit());
        leader.hitChance = 100;
        assertTrue(leader.rollHit());
    }

    @Test
    public void classChecksAndStats() throws Exception {
        GameContext defs = Data.defs();
        BattleUnit warrior = unit(new Unit(), '1', "2"), archer = unit(new Unit(), '2', "4"), healer = unit(new Unit(), '5', "5");
        assertTrue(CombatRules.matchesItemType(warrior, defs.getCardDef("3")));
        assertFalse(CombatRules.matchesItemType(warrior, defs.getCardDef("4")));
        assertTrue(CombatRules.matchesItemType(archer, defs.getCardDef("4")));
        assertTrue(CombatRules.matchesItemType(healer, defs.getCardDef("5")));
        assertFalse(CombatRules.matchesItemType(healer, defs.getCardDef("2")));
        assertEquals(1, warrior.getAttackRange());
        assertEquals(2, archer.getAttackRange());
        assertEquals(2, healer.getAttackRange());
        assertEquals(18, archer.maxHp);
        assertEquals(4, warrior.getMoveRange());
        archer.moveRange = 9;
        // Stored values 9 and 1 come out as 5 and 3, so the move range is held between those
        // bounds.
        assertEquals(5, archer.getMoveRange());
        archer.moveRange = 1;
        assertEquals(3, archer.getMoveRange());
        BattleUnit npc = unit(new Warrior(), '5', "5");
        npc.setLevel(3);
        assertEquals(3, npc.level);
        assertEquals("two points on each of the class's three stats, two spread", 16 + 3 + 5 + 1 + 1 + 5 + 9 + 5 + 2 * 3 + 2, npc.maxHp + npc.strength + npc.agility + npc.hitChance + npc.defence + npc.magic + npc.speed + npc.moveRange);
        // From first-level values of 16 hit points, 1 defence and 5 magic, these three each grew
        // by at least 2 between levels 1 and 3.
        assertTrue(npc.maxHp >= 18 && npc.defence >= 3 && npc.magic >= 7);
    }
}
