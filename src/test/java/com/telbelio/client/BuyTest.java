/*
 * Drives the city shops with keys and reads the player's money and lists by reflection. The
 * numbers fit a start of 50, potions at 10 and clubs at 5: three potions, then one more, leave 10,
 * the pill is refused, and two clubs spend the rest.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: the shops sell medicine and equipment for the player's money. */
public class BuyTest {
    @Test
    public void buyMedicineAndEquipment() throws Exception {
        Object city = newGame();
        Object player = player();
        press(FIRE);
        press(FIRE);
        int potion = vec(city, "medicineNames").indexOf("1");
        choose(potion);
        Object dialog = get(city, "dialog");
        press(UP, 6);
        // At 10 each, 50 buys at most 5, so the sixth UP is ignored.
        assertEquals("the count stops where the money does", 5, num(dialog, "count"));
        press(DOWN, 2);
        // DOWN twice brings the count to 3 and LEFT confirms: 50 - 30 = 20.
        press(LEFT);
        assertEquals(20, num(player, "money"));
        assertEquals("[1]", vec(player, "goods").toString());
        assertEquals("[3]", vec(player, "goodsCounts").toString());
        press(FIRE);
        press(FIRE);
        choose(potion);
        press(LEFT);
        assertEquals(10, num(player, "money"));
        assertEquals("[4]", vec(player, "goodsCounts").toString());
        press(FIRE);
        press(FIRE);
        choose(potion);
        // RIGHT cancels the purchase, closing the dialog without charging.
        press(RIGHT);
        assertNull(get(city, "dialog"));
        assertEquals(10, num(player, "money"));
        int pill = vec(city, "medicineNames").indexOf("2");
        // Moves the focus from the potion row to the pill row, up or down as their order in the
        // list requires.
        press(pill > potion ? DOWN : UP, Math.abs(pill - potion));
        press(FIRE);
        press(LEFT);
        assertTrue(text(get(city, "submenu")).indexOf("金钱不够") != -1);
        assertEquals(10, num(player, "money"));
        assertEquals("[4]", vec(player, "goodsCounts").toString());

        press(FIRE);
        press(UP);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        int club = vec(city, "weaponNames").indexOf("6");
        for (int i = 0; i < 2; i++) {
            choose(club);
            press(LEFT);
            press(FIRE);
            press(FIRE);
        }
        // Each bought weapon gets its own entry, so two clubs give two ids and two wear counts of
        // 0.
        assertEquals(0, num(player, "money"));
        assertEquals("[6, 6]", vec(player, "weapons").toString());
        assertEquals("[0, 0]", vec(player, "weaponWear").toString());
    }

    private static void choose(int down) throws Exception {
        press(DOWN, down);
        press(FIRE);
    }
}
