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
        openAndConfirm(flow, 1, "helpForm", "游戏帮助");
        assertEquals(5, num(flow, "state"));
        openAndConfirm(flow, 2, "aboutForm", "关  于");
        assertEquals(1, num(get(flow, "mainMenu"), "state"));
        assertEquals(0, num(get(flow, "mainMenu"), "focus"));
    }

    private static void openAndConfirm(Object flow, int down, String name, String title) throws Exception {
        press(DOWN, down);
        press(FIRE);
        Form form = (Form) get(flow, name);
        waitDisplay(form);
        assertEquals(title, form.getTitle());
        invoke(flow, "commandAction", get(flow, "okCommand"), form);
        waitDisplay(screen());
    }
}
