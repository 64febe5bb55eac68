/*
 * Opens the soft-key menu form three times on a new game. Back returns to the game screen with
 * money still 999. OK on the first choice reloads slot 2, which the new game saved with 50 money.
 * Choosing index 1 and OK clears the screen's running flag.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job: the soft-key menu reloads slot 2, quits, or goes back to the game. */
public class SoftMenuTest {
    @Test
    public void softKeyMenu() throws Exception {
        newGame();
        Object screen = screen();
        set(player(), "money", Integer.valueOf(999));
        press(SOFT);
        Form form = (Form) get(screen, "menuForm");
        waitDisplay(form);
        assertEquals("主 菜 单", form.getTitle());
        invoke(screen, "commandAction", get(screen, "backCommand"), form);
        waitDisplay(screen);
        assertEquals(999, num(player(), "money"));

        press(SOFT);
        waitDisplay(form);
        invoke(screen, "commandAction", get(screen, "okCommand"), form);
        waitDisplay(screen);
        // The reload puts the game back in the city, and money is read only after that.
        waitCity();
        assertEquals(50, num(player(), "money"));

        press(SOFT);
        waitDisplay(form);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        invoke(screen, "commandAction", get(screen, "okCommand"), form);
        assertEquals(Boolean.FALSE, get(screen, "running"));
    }
}
