package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Sprite2 extends javax.microedition.lcdui.game.Sprite
{
	public Sprite2(Image image)
	{
		super(image);
	}
	/**
	 * spaces and spaces2 are the frame width and height passed to Sprite.
	 */
	public Sprite2(Image image, int spaces, int spaces2)
	{
		super(image,spaces,spaces2);
	}
	public Sprite2(Sprite spr)
	{
		super(spr);
	}
}
