/*
 * Turns a DrawableSprite by moving its rotation angle linearly from a start value to an end value
 * over a duration; the clock starts at the first draw call. It only sets the rotation the sprite
 * uses the next time it is drawn and paints nothing itself.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

public class ScaleAnimation implements Animation2
{
	private final DrawableSprite sprite;

	private final float startAngle;

	private final float endAngle;

	private final int durationMs;

	private long startTime;

	public ScaleAnimation(DrawableSprite sprite, float startAngle,
			float endAngle, int durationMs)
	{
		super();

		this.sprite = sprite;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.durationMs = durationMs;

		startTime = 0;
	}

	@Override
	public void draw(Canvas canvas, long now)
	{
		if (startTime == 0)
			startTime = now;

		int deltaTime = (int) (now - startTime);

		float angle;
		if (deltaTime >= durationMs)
		{
			angle = endAngle;
		}
		else
		{
			// Float arithmetic, so nothing is truncated: turning from 0 to 90 over 300 ms gives 30
			// after 100 ms.
			angle = startAngle + (endAngle - startAngle) * deltaTime / durationMs;
		}
		sprite.setRotation(angle);
	}

	@Override
	public boolean isFinished(long now)
	{
		// As with the other animations, never finished before its first draw.
		return startTime != 0 && now - startTime >= durationMs;
	}


}
