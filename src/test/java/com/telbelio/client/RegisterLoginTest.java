/*
 * Drives the start menu's account flow when the stored save cannot be used. It covers a failed
 * login, a registration with mismatched and then matching passwords, a cancelled login form, and a
 * successful login. Each step is checked through the flow's state number and message box text.
 * Forms are filled and then submitted by calling commandAction directly.
 */
package com.telbelio.client;

import static com.telbelio.client.Emu.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job: a save that cannot be read leads to the register and login forms. */
public class RegisterLoginTest {
    /**
     * State numbers as the flow's state field reports them.
     */
    static final int MENU = 2, INTRO = 5, REGISTER_FAILED = 6, REGISTER_SUCC = 7, LOGIN_FAILED = 8, LOGIN_SUCC = 9;

    @Test
    public void registerAndLogin() throws Exception {
        start();
        Object store = cls("SaveStore").newInstance();
        invoke(store, "initRecords");
        // Slot 2 gets a save, but record 1 is then deleted, so picking the first menu item ends in
        // the login-failed message.
        invoke(store, "saveSlot", Integer.valueOf(2), "progress");
        invoke(store, "open");
        ((RecordStore) get(store, "store")).deleteRecord(1);
        invoke(store, "close");
        Object flow = mainMenu();
        press(FIRE);
        assertEquals(LOGIN_FAILED, num(flow, "state"));
        assertTrue(text(get(flow, "messageBox")).indexOf("登录失败") != -1);
        press(FIRE);
        assertEquals(MENU, num(flow, "state"));

        press(FIRE);
        submit(flow, "registerForm", new String[] {"user", "nick", "abc", "abd"});
        // Passwords abc and abd differ, so registration fails and the message waits for a key.
        assertEquals(REGISTER_FAILED, num(flow, "state"));
        waitDisplay(screen());
        press(FIRE);
        assertEquals(MENU, num(flow, "state"));
        press(FIRE);
        submit(flow, "registerForm", new String[] {"user", "nick", "abc", "abc"});
        assertEquals(REGISTER_SUCC, num(flow, "state"));
        assertTrue(text(get(flow, "messageBox")).indexOf("感谢您选择青松互动") != -1);
        press(FIRE);
        assertEquals(INTRO, num(flow, "state"));
        assertEquals(1, num(get(flow, "mainMenu"), "state"));

        press(FIRE);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        Form login = (Form) get(flow, "loginForm");
        waitDisplay(login);
        assertEquals("用户登录", login.getTitle());
        invoke(flow, "commandAction", get(flow, "cancelCommand"), login);
        assertEquals(MENU, num(flow, "state"));
        press(DOWN);
        press(FIRE);
        submit(flow, "loginForm", new String[] {"user", "abc"});
        assertEquals(LOGIN_SUCC, num(flow, "state"));
        assertTrue(text(get(flow, "messageBox")).indexOf("登录成功") != -1);
        press(FIRE);
        assertEquals(INTRO, num(flow, "state"));
    }

    /**
     * Waits for the form to show, writes each string into the text field at the same index, then
     * sends the OK command as if pressed. The form's field order decides where each string goes.
     */
    private static void submit(Object flow, String name, String[] fields) throws Exception {
        Form form = (Form) get(flow, name);
        waitDisplay(form);
        for (int i = 0; i < fields.length; i++) {
            ((TextField) form.get(i)).setString(fields[i]);
        }
        invoke(flow, "commandAction", get(flow, "okCommand"), form);
    }
}
