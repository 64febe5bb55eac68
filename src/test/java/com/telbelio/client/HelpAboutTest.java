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
        press(DOWN);
        press(FIRE);
        Form help = (Form) get(flow, "helpForm");
        waitDisplay(help);
        assertEquals("游戏帮助", help.getTitle());
        invoke(flow, "commandAction", get(flow, "okCommand"), help);
        waitDisplay(screen());
        assertEquals(5, num(flow, "state"));
        press(DOWN, 2);
        press(FIRE);
        Form about = (Form) get(flow, "aboutForm");
        waitDisplay(about);
        assertEquals("关  于", about.getTitle());
        invoke(flow, "commandAction", get(flow, "okCommand"), about);
        waitDisplay(screen());
        assertEquals(1, num(get(flow, "mainMenu"), "state"));
        assertEquals(0, num(get(flow, "mainMenu"), "focus"));
    }
}
