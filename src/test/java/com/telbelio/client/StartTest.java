package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Job: splash, advert and logo play, a key ends the blinking prompt, the main menu opens. */
public class StartTest {
    @Test
    public void introThenMainMenu() throws Exception {
        start();
        final Object layers = get(screen(), "layers");
        // The advert is taken away and the logo put up, and the prompt waits for a key.
        waitFor("the logo", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(((Integer) invoke(layers, "getSize")).intValue() == 1 && ((javax.microedition.lcdui.game.Layer) invoke(layers, "getLayerAt", Integer.valueOf(0))).getWidth() == 120);
            }
        });
        Thread.sleep(1500);
        assertNull("the prompt waits for a key", scene());
        Object flow = mainMenu();
        String[] items = (String[]) get(get(flow, "mainMenu"), "items");
        assertEquals(Arrays.asList(new String[] {"开始游戏", "游戏帮助", "关  于", " 退出游戏"}), Arrays.asList(items));
        // The key that ended the prompt chose nothing.
        assertEquals(0, num(get(flow, "mainMenu"), "focus"));

        // Paused and resumed, the MIDlet is started again and goes on with the same screen.
        final Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        Object screen = screen();
        invoke(midlet, "pauseApp");
        Thread resume = new Thread(new Runnable() {
            public void run() {
                try {
                    invoke(midlet, "startApp");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        resume.setDaemon(true);
        resume.start();
        resume.join(5000);
        assertFalse("the resumed start returns", resume.isAlive());
        assertSame(screen, screen());
        assertSame(flow, scene());
        waitDisplay(screen);
    }
}
