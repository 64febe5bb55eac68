/*
 * Loads images from the application's resources through a lazily created single instance. Each
 * loaded image is kept in a table keyed by its path, so later requests reuse it.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    private static ImageCache instance;
    private Hashtable cache = new Hashtable();
    private static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public static Image getImage(String path) throws GameException {
        Image image;
        getInstance();
        try {
            if(instance.cache == null) {
                instance.cache = new Hashtable();
            }
            if(instance.cache.get(path) == null) {
                System.out.println(path);
                // The path is given without the leading slash, e.g. img/a.png loads /img/a.png.
                image = Image.createImage("/" + path);
                // advertisement and logo images are not kept in the cache
                if(path.indexOf("adv.png") == -1 && path.indexOf("logo") == -1) {
                    instance.cache.put(path, image);
                }
            } else {
                image = (Image)instance.cache.get(path);
            }
        }
        catch (IOException ex) {
            System.out.println(path);
            ex.printStackTrace();
            // Any load failure is printed and reported as a GameException with message 3.
            throw new GameException("3");
        }
        return image;
    }
}
