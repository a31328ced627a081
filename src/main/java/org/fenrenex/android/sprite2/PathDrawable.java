/*
 * Sprite that draws a path filled and then stroked, with the canvas moved to the target position.
 * Its natural size is the right and bottom edges of the path's bounds, measured from the path's
 * own origin. Painting changes the alpha of both given paints.
 */
package org.fenrenex.android.sprite2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class PathDrawable extends BaseSprite {
    
    public static final Paint defaultPaint = new Paint();
    
    private final RectF bounds;
    
    private final Path path;
    
    private final Paint fillPaint;
    
    private final Paint strokePaint;
    
    public PathDrawable(Path path, Paint fillPaint, Paint strokePaint) {
        this.path = path;
        this.fillPaint = fillPaint;
        this.strokePaint = strokePaint;
        bounds = new RectF();
        // Exact bounds are computed once, so changes made to the path afterwards do not update the
        // size.
        path.computeBounds(bounds, true);
    }

    @Override
    public void paint(Canvas canvas, int x, int y, int alpha) {
        // The path keeps its own coordinates; the canvas is moved to (x, y) for the drawing.
        canvas.save();
        canvas.translate(x, y);
        fillPaint.setAlpha(alpha);
        canvas.drawPath(path, fillPaint);
        strokePaint.setAlpha(alpha);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
    }

    @Override
    public int getNaturalHeight() {
        // Measured from the origin, so any empty space above or left of the path counts toward the
        // size.
        return (int) bounds.bottom;
    }

    @Override
    public int getNaturalWidth() {
        return (int) bounds.right;
    }

}
