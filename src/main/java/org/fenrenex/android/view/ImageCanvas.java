/*
 * Draws one bitmap, centred on each axis where it is smaller than the view, and pinned to the left
 * or top edge where it is not.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that draws a bitmap in its center area.
 */
public class ImageCanvas extends View {

	private Bitmap bitmap;
	private Paint paint;

	public ImageCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bitmap != null) {
			if (paint == null) {
				paint = new Paint();
			}

			// For example, a 100px-wide bitmap in a 300px-wide view starts at x = 100, while a
			// 400px-wide one starts at 0 and is cut off on the right.
			int x = bitmap.getWidth() < getWidth() ? (getWidth() - bitmap
					.getWidth()) / 2 : 0;

			int y = bitmap.getHeight() < getHeight() ? (getHeight() - bitmap
					.getHeight()) / 2 : 0;

			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

}
