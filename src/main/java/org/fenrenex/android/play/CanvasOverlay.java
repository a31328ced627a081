/*
 * Draws one layer onto a canvas that the hosting view supplies.
 */
package org.fenrenex.android.play;

import android.graphics.Canvas;

public interface CanvasOverlay {

	public void draw(Canvas canvas);

}
