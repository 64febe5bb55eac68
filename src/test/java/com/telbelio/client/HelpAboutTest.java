/*
 * Opens help, then about, from the main menu, checks each form's title, sends its OK command and
 * waits for the game screen to be shown again.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job: help and about open their forms, and OK returns to the main menu. */
public class HelpAboutTest {
    @Test
    public void helpAndAboutReturnToTheMainMenu() throws Exception {
        Object flow = toMainMenu();
        openAndConfirm(flow, 1, FIRE, "helpForm", "游戏帮助");
        assertEquals(5, num(flow, "state"));
        // The keypad's 9 selects as well.
        openAndConfirm(flow, 2, 57, "aboutForm", "关  于");
        assertEquals(1, num(get(flow, "mainMenu"), "state"));
        assertEquals(0, num(get(flow, "mainMenu"), "focus"));
    }

    /**
     * down is how many DOWN presses move the menu's focus onto the entry; calling commandAction
     * with okCommand does what the form's OK does, and the wait ends once the game screen is
     * current again.
     */
    private static void openAndConfirm(Object flow, int down, int select, String name, String title) throws Exception {
        press(DOWN, down);
        press(select);
        Form form = (Form) get(flow, name);
        waitDisplay(form);
        assertEquals(title, form.getTitle());
        invoke(flow, "commandAction", get(flow, "okCommand"), form);
        waitDisplay(screen());
    }
}
