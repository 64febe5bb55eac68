/*
 * Static helpers that print log lines to the console, collect error and status messages in one
 * shared list, and load images. Image loading returns null instead of throwing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceUtil {

    public static Vector messages = new Vector();

    /** Logging to console */
    public static void log(String message) {
        System.out.println(message);
    }

    /** Records the exception's message and prints its stack */
    public static void logException(Exception ex) {
        // Both the message, which may be null, and the full toString are stored, so each exception
        // adds two entries.
        messages.addElement(ex.getMessage());
        messages.addElement(ex.toString());
        ex.printStackTrace();
    }

    public static Image loadImage(String resPath) {
        Image i = null;
        try {
            i = Image.createImage(resPath);
        } catch(Exception ex) {
            // A missing or unreadable image is only logged. Callers get null and must check it
            // before drawing.
            log(new StringBuffer(String.valueOf(resPath)).append("was not found..").toString());
        }
        return i;
    }

    public static void addMessage(String message) {
        messages.addElement(message);
    }
}
