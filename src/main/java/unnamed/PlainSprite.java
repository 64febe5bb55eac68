/*
 * Sprite subclass that adds nothing of its own; each constructor hands its arguments unchanged to
 * the matching Sprite constructor.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlainSprite extends Sprite
{
	public PlainSprite(Image image)
	{
		super(image);
	}
	public PlainSprite(Image image, int frameWidth, int frameHeight)
	{
		super(image,frameWidth,frameHeight);
	}
	public PlainSprite(Sprite spr)
	{
		super(spr);
	}
}
