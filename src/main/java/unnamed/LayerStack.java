/*
 * A final LayerManager subclass that declares no fields or methods of its own.
 */
package unnamed;

import javax.microedition.lcdui.game.LayerManager;

public final class LayerStack extends LayerManager {
}
