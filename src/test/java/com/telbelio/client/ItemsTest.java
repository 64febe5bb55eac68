/*
 * Uses items from the battle menu by key presses. The player gets two medicines and weapon cards 3
 * and 4, and the leader starts with 10 damage and status 4. The test uses medicine, equips card 3,
 * is refused card 4, and is blocked from attacking once status rises. Each step is checked through
 * the battle, player and leader fields.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: items in a battle: medicine, a card of the unit's class, a refused card, a worn-out weapon. */
public class ItemsTest {
    @Test
    public void useItems() throws Exception {
        Object battle = toBattle();
        Object player = player(), leader = unit(battle, 0);
        // Goods run in parallel with goodsCounts and weapons with weaponWear, so each addition
        // goes into both vectors at the same index.
        vec(player, "goods").addElement("1");
        vec(player, "goodsCounts").addElement(Integer.valueOf(2));
        vec(player, "weapons").addElement("3");
        vec(player, "weaponWear").addElement(Integer.valueOf(0));
        vec(player, "weapons").addElement("4");
        vec(player, "weaponWear").addElement(Integer.valueOf(0));
        set(leader, "damage", Short.valueOf((short) 10));
        set(leader, "status", Byte.valueOf((byte) 4));
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        // The item list shows each good with its count appended.
        assertEquals("金创药x2", ((String[]) get(get(battle, "menu"), "items"))[0]);
        press(FIRE);
        Object box = get(battle, "choiceBox");
        assertNotNull(box);
        press(FIRE);
        assertSame("select again keeps the one dialog", box, get(battle, "choiceBox"));
        // LEFT confirms the dialog. Healing 20 against 10 damage leaves 0, not a negative value,
        // and the medicine count drops from 2 to 1.
        press(LEFT);
        assertFalse(vec(screen(), "effects").contains(box));
        assertEquals("20 points of medicine", 0, num(leader, "damage"));
        assertEquals("[1]", vec(player, "goodsCounts").toString());

        press(DOWN);
        press(FIRE);
        press(LEFT);
        // Equipping swaps the cards. Old card 2 takes card 3's slot, with the leader's old status
        // 4 as its wear. The leader takes card 3, and that card's wear 0 becomes its status.
        assertEquals("3", get(leader, "cardId"));
        assertEquals(0, num(leader, "status"));
        assertEquals("[2, 4]", vec(player, "weapons").toString());
        assertEquals("[4, 0]", vec(player, "weaponWear").toString());

        press(DOWN, 2);
        press(FIRE);
        assertNull("a bow is not for this class", get(battle, "choiceBox"));
        assertEquals("3", get(leader, "cardId"));
        assertEquals("[2, 4]", vec(player, "weapons").toString());

        press(DOWN);
        press(FIRE);
        assertEquals("攻 击", ((String[]) get(get(battle, "menu"), "items"))[1]);
        set(leader, "status", Byte.valueOf((byte) 25));
        press(DOWN);
        press(FIRE);
        assertEquals("a worn-out weapon cannot attack", 2, num(leader, "subState"));
        assertEquals("攻 击", ((String[]) get(get(battle, "menu"), "items"))[1]);
    }
}
