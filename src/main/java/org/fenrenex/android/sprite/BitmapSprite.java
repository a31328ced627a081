/*
 * Paints a bitmap resource into a rectangle at the given point with a given alpha. Rotation is
 * applied by narrowing the rectangle horizontally rather than by turning the canvas. The natural
 * size is the bitmap's pixel size.
 */
package org.fenrenex.android.sprite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import org.fenrenex.android.sprite2.BaseSprite;

public class BitmapSprite extends BaseSprite
{
	/**
	 * One Paint shared by all instances; paint sets its alpha before every draw.
	 */
	public static final Paint paint = new Paint();

	private final Bitmap bitmap;

	private final Rect bounds = new Rect();

	private final RectF destRect = new RectF();

	public BitmapSprite(Resources resources, int resBitmapId)
	{
		// The resource must be a BitmapDrawable, otherwise the cast throws ClassCastException.
		BitmapDrawable drawable = (BitmapDrawable) resources
				.getDrawable(resBitmapId);
		bitmap = drawable.getBitmap();
	}

	@Override
	public void paint(Canvas canvas, int x, int y, int alpha)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float top = 0;
		float left = 0;

		float rotation = getRotation();
		if (rotation != 0)
		{
			// Math.sin takes radians and width / 2 is integer division: width 100 and rotation π/6
			// give left = 25, so the bitmap is drawn 50 pixels wide, from x+25 to x+75.
			left = (float) (width / 2 * Math.sin(rotation));
		}

		float skew = getSkew();
		if (skew != 0)
		{
			top = (float) (width / 2 * Math.sin(rotation));
		}

		bounds.set(0, 0, width, height);

		// The destination starts at the bitmap's own size, so with no rotation the bitmap is drawn
		// unscaled.
		destRect.set(x, y, x + width, y + height);

		destRect.left += left;
		destRect.right -= left;
		destRect.top += top;
		destRect.bottom -= top;

		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, bounds, destRect, paint);
	}

	@Override
	public int getNaturalHeight()
	{
		return bitmap.getHeight();
	}

	@Override
	public int getNaturalWidth()
	{
		return bitmap.getWidth();
	}

}
