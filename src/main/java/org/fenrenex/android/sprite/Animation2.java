package org.fenrenex.android.sprite;

import android.graphics.Canvas;

/**
 * A time-driven animation; now is a timestamp in milliseconds.
 */
public interface Animation2
{
	/**
	 * Return true once this animation has finished.
	 */
	boolean isFinished(long now);
	
	/**
	 * Draw the animation next frame 
	 */
	void draw(Canvas canvas, long now);
}
