/*
 * Abstract GameCanvas base whose constructor forwards the key-suppression flag unchanged.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class BaseCanvas extends GameCanvas {
    public BaseCanvas(boolean suppressKeys) {
        super(suppressKeys);
    }
}
