/*
 * Draws a SpriteImage at the sprite's position with its own alpha and an optional rotation, and
 * hit-tests against the image's bounding box. Width and height always come from the current image,
 * which setDrawable can swap at any time.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.sprite2.SpriteImage;

public class DrawableSprite extends AbstractSprite
{
	private SpriteImage drawable;

	private int alpha;

	private float rotation;

	public DrawableSprite(SpriteImage drawable)
	{
		setDrawable(drawable);
		// Starts fully opaque.
		alpha = 255;
	}

	public void setDrawable(SpriteImage drawable)
	{
		this.drawable = drawable;
	}

	@Override
	public void draw(Canvas canvas)
	{
		Point pos = getPosition();
		
		// save and restore confine the rotation and translation to this draw call.
		canvas.save();
		if (rotation == 0)
		{
			canvas.translate(pos.x, pos.y);
			drawable.paint(canvas, 0, 0, alpha);
		}
		else
		{
			// Rotates in degrees about the sprite's center in canvas coordinates before
			// translating, so the image turns in place rather than about the canvas origin.
			canvas.rotate(rotation, pos.x + getWidth() / 2, pos.y + getHeight() / 2);
			canvas.translate(pos.x, pos.y);
			drawable.paint(canvas, 0, 0, alpha);
		}
		canvas.restore();
	}

	@Override
	public void placeAt(int x, int y)
	{
		super.placeAt(x, y);
	}
	
	@Override
	public int getHeight()
	{
		return drawable.getHeight();
	}

	@Override
	public int getWidth()
	{
		return drawable.getWidth();
	}

	@Override
	public boolean contains(int x, int y)
	{
		Point pos = getPosition();
		// Left and top edges count as inside, right and bottom edges do not: a 10-pixel-wide image
		// at x=0 contains x=9 but not x=10. The box ignores rotation.
		return x >= pos.x && y >= pos.y && x < pos.x + drawable.getWidth()
				&& y < pos.y + drawable.getHeight();
	}

	@Override
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}

	public void setRotation(float rotation)
	{
		this.rotation = rotation;
	}

	public float getRotation()
	{
		return rotation;
	}

}
