/*
 * Provides text helpers: split breaks a string at a delimiter into a Vector, and readTextResource
 * reads a bundled resource fully and decodes it as UTF-8. Failures to find or read a resource are
 * raised as GameException "6".
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class TextUtil {
    /** Splits text at each delimiter */
    public static Vector split(String text, String delim) {
        // A null or empty delimiter falls back to ";", because an empty one would match at index 0
        // forever.
        if(delim == null || delim.length() == 0) 
            delim = ";";
        
        // Null text returns null, not an empty Vector.
        Vector result = null;
        if(text != null) {
            String token;
            int delimPos;
            result = new Vector();
            // Inner empty tokens are kept and a trailing empty one is dropped. "a;;b;" traces to
            // "a", then "", then "b", leaving "" which is not added.
            while((delimPos = text.indexOf(delim)) != -1) {
                token = text.substring(0, delimPos);
                text = (delimPos < text.length() - delim.length())?
                    (text.substring(delimPos + delim.length())) : "";
                result.addElement(token);
            }
            if(!text.equals(""))
                result.addElement(text);
        }
        return result;
    }

    public static String readTextResource(String path) throws GameException {
        InputStream is = null;
        String result = null;
        is = new Object().getClass().getResourceAsStream(path);
        if(is == null) throw new GameException("6");
        try {
    		int len = is.available(), readLen, bytesRead = 0;
            // available() is only a hint, so reading goes on until -1. Whenever the buffer fills,
            // it grows by 4096 bytes, so longer resources are still read whole.
            byte[] temp = new byte[len + 1];
            while((readLen = is.read(temp, bytesRead, temp.length - bytesRead)) != -1) {
                bytesRead += readLen;
                if(bytesRead == temp.length) {
                    byte[] newTemp = new byte[temp.length + 4096];
                    System.arraycopy(temp, 0, newTemp, 0, bytesRead);
                    temp = newTemp;
                }
            }
            result = new String(temp, 0, bytesRead, "UTF-8");
        } catch(IOException ex) {
            ex.printStackTrace();          
            // The platform encoding and the error are saved in the shared message list before the
            // failure is raised as GameException "6".
            ResourceUtil.addMessage("编码格式" + System.getProperty("microedition.encoding"));
            ResourceUtil.addMessage(ex.toString());
            throw new GameException("6");
        } finally {
            try {
                is.close();
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

}
