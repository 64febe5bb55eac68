/*
 * Gives a new player three medicines and weapon card 6, then sells them in the city shops by key
 * presses. Selling two medicines raises money from 50 to 60 and the last one to 65, so each sells
 * for 5. Selling the last unit removes the entry from both goods vectors. The weapon then brings
 * 2, and its card and wear entries both go.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: the shops buy back medicine and equipment. */
public class SellTest {
    @Test
    public void sellMedicineAndEquipment() throws Exception {
        newGame();
        Object player = player();
        vec(player, "goods").addElement("1");
        vec(player, "goodsCounts").addElement(Integer.valueOf(3));
        vec(player, "weapons").addElement("6");
        vec(player, "weaponWear").addElement(Integer.valueOf(0));
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(UP);
        press(LEFT);
        assertEquals(60, num(player, "money"));
        assertEquals("[1]", vec(player, "goodsCounts").toString());
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(LEFT);
        assertEquals(65, num(player, "money"));
        assertEquals(0, vec(player, "goods").size());
        assertEquals(0, vec(player, "goodsCounts").size());

        press(FIRE);
        press(UP);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(LEFT);
        assertEquals(67, num(player, "money"));
        assertEquals(0, vec(player, "weapons").size());
        assertEquals(0, vec(player, "weaponWear").size());
    }
}
