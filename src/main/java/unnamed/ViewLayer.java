/*
 * Base for screen layers: a public visibility flag, an empty update hook and an abstract paint
 * that may throw GameException.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class ViewLayer {

	public boolean visible = true;

	public ViewLayer() {
		final Displayable scene = GameContext.getInstance().scene;
		scene.getWidth();
		scene.getHeight();
	}

	public void update() {

	}

	public abstract void paint(final Graphics g) throws GameException;

}
