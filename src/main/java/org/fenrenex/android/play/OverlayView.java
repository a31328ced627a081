/*
 * Paints an optional overlay on top of a linear layout's children. Its static helper draws a
 * partly transparent, round-capped arrow. Setting or clearing the overlay invalidates the view, so
 * the next draw pass shows the change.
 */
package org.fenrenex.android.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.widget.LinearLayout;

import org.fenrenex.android.util.ResourceHelper;

/**
 * An extension of {@link android.widget.LinearLayout} that can hold one
 * {@link CanvasOverlay} that is drawn over the whole area of the linear layout.
 */
public class OverlayView extends LinearLayout {

	private CanvasOverlay overlay;

	public OverlayView(Context context) {
		super(context);
		// ViewGroups skip their own drawing by default, and clearing that flag keeps this view
		// drawn.
		setWillNotDraw(false);
	}

	// Drawn after the children, so the overlay covers them.
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (overlay != null) {
			overlay.draw(canvas);
		}
	}

	public void setOverlay(CanvasOverlay overlay) {
		this.overlay = overlay;
		invalidate();
	}

	public void clearOverlay() {
		this.overlay = null;
		invalidate();
	}

	private static Paint createPaint(Context context, Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xccff6666);
		// Stroke of 5 dp, converted to pixels for the screen density.
		float strokeWidth = ResourceHelper.dpToPx(context.getResources(), 5);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);

		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}

	public static void drawArrow(Context context, Canvas canvas, Point start, Point end) {
		Paint paint = createPaint(context, canvas);
		// The shaft's direction runs from start to end. Because canvas y grows downward, the angle
		// is measured clockwise.
		double angle = Math.atan2(end.y - start.y, end.x - start.x);
		int dx = end.x;
		int dy = end.y;
		int sx = start.x;
		int sy = start.y;

		canvas.drawLine(sx, sy, dx, dy, paint);

		int arrowLength = ResourceHelper.dpToPx(context.getResources(), 20);

		// Adding pi points back from the tip, and the two barbs sit pi/6 on either side, each 20
		// dp long (L). For start (0,0) and end (100,0), the barbs run toward pi plus or minus
		// pi/6, ending near (100-0.866L, 0.5L) and (100-0.866L, -0.5L).
		angle += Math.PI;
		double arrowAngle = Math.PI / 6;

		{
			double arrowDirection = (angle - arrowAngle);
			int ax = (int) (end.x + arrowLength * Math.cos(arrowDirection));
			int ay = (int) (end.y + arrowLength * Math.sin(arrowDirection));

			canvas.drawLine(ax, ay, dx, dy, paint);
		}
		{
			double arrowDirection = (angle + arrowAngle);
			int ax = (int) (end.x + arrowLength * Math.cos(arrowDirection));
			int ay = (int) (end.y + arrowLength * Math.sin(arrowDirection));

			canvas.drawLine(ax, ay, dx, dy, paint);
		}
	}

}
