/*
 * Tests that a Player keeps its data through an XML round trip of toXml and load, that a Unit
 * keeps its data through serialize and its string constructor, and that removeGood lowers a
 * stack's count before removing it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class PlayerTest {
    /**
     * Data.unit fills the new Unit from the kind character and card string, and its result is cast
     * back to Unit before the label is set.
     */
    private static Unit unit(String label, char kind, String card) {
        Unit u = (Unit) Data.unit(new Unit(), kind, card);
        u.label = label;
        return u;
    }

    @Test
    public void toXmlAndLoadGiveTheSamePlayer() throws Exception {
        Player p = new Player();
        p.username = "u";
        p.nick = "n";
        p.mapId = "battle_2";
        p.money = 42;
        p.leader = unit("帝辛", '1', "2");
        p.leader.skillLevels[3] = 2;
        p.leader.exp = 57;
        p.units = new Vector();
        p.units.addElement(unit("药师", '5', "5"));
        p.events.addElement("muye");
        p.goods.addElement("1");
        p.goodsCounts.addElement(new Integer(3));
        p.weapons.addElement("3");
        p.weaponWear.addElement(new Integer(4));
        Player back = new Player();
        back.load(p.toXml());
        // Comparing the two XML strings checks every saved field in one step, and the asserts
        // below check that single values come back with their types.
        assertEquals(p.toXml(), back.toXml());
        assertEquals(2, back.leader.skillLevels[3]);
        assertEquals(57, back.leader.exp);
        assertEquals('5', ((Unit) back.units.elementAt(0)).kind);
        assertTrue(back.hasEvent("muye"));
        assertTrue(back.hasGood("1"));
        assertEquals(new Integer(4), back.weaponWear.elementAt(0));

        // Loading a nearly empty player into the already filled back object checks that load
        // replaces events and goods and does not add to them.
        Player empty = new Player();
        empty.units = new Vector();
        empty.leader = p.leader;
        back.load(empty.toXml());
        assertEquals(0, back.events.size());
        assertEquals(0, back.goods.size());
        assertFalse(back.hasEvent("muye"));
    }

    @Test
    public void unitSerializeAndLoad() {
        Unit u = unit("周兵", '2', "4");
        u.col = 3;
        u.row = 5;
        u.damage = 7;
        u.type = '4';
        u.frame = 6;
        u.skillExp[7] = 9;
        String line = u.serialize();
        // The serialized line wraps the unit's data in double quotes, and the constructor parses
        // only the text between the first and last quote.
        Unit back = new Unit(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
        assertEquals(line, back.serialize());
        // The test never sets maxHp, so the 18 comes from Data.unit with kind '2' and card "4",
        // and it must survive the round trip.
        assertEquals(18, back.maxHp);
        assertEquals('4', back.type);
        assertEquals(9, back.skillExp[7]);
    }

    @Test
    public void removeGoodShrinksThenDropsTheStack() {
        Player p = new Player();
        p.goods.addElement("1");
        p.goodsCounts.addElement(new Integer(2));
        // A count of 2 drops to 1 and keeps the name; at 1 the name and its count are both
        // removed, so goods and goodsCounts keep the same length.
        p.removeGood("1");
        assertEquals(new Integer(1), p.goodsCounts.elementAt(0));
        p.removeGood("1");
        assertEquals(0, p.goods.size());
        assertEquals(0, p.goodsCounts.size());
    }
}
