package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: exit on the main menu destroys the MIDlet and stops the game loop. */
public class ExitTest {
    @Test
    public void exitStopsTheGame() throws Exception {
        toMainMenu();
        Object screen = screen();
        press(UP);
        press(FIRE);
        assertEquals(Boolean.FALSE, get(screen, "running"));
        invoke(screen, "keyPressed", Integer.valueOf(FIRE));
        Thread.sleep(1000);
        assertEquals("no loop takes keys any more", 53, num(screen, "pendingKey"));
    }
}
