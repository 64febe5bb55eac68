package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlainSprite extends javax.microedition.lcdui.game.Sprite
{
	public PlainSprite(Image image)
	{
		super(image);
	}
	/**
	 * spaces and spaces2 are the frame width and height passed to Sprite.
	 */
	public PlainSprite(Image image, int spaces, int spaces2)
	{
		super(image,spaces,spaces2);
	}
	public PlainSprite(Sprite spr)
	{
		super(spr);
	}
}
