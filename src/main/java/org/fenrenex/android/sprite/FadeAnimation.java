/*
 * Changes a sprite's alpha linearly from a start value to an end value over a fixed duration; the
 * clock starts on the first draw call.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

public class FadeAnimation implements Animation2
{
	private final Sprite sprite;
		
	private final int startAlpha;
	
	private final int endAlpha;

	private final int durationMs;

	private long startTime;

	public FadeAnimation(Sprite sprite, int startAlpha, int endAlpha, int durationMs)
	{
		super();
		
		this.sprite = sprite;
		this.startAlpha = startAlpha;
		this.endAlpha = endAlpha;
		this.durationMs = durationMs;
		
		startTime = 0;
	}
	
	@Override
	public boolean isFinished(long now)
	{
		// startTime stays 0 until draw has run once, so a fade that is never drawn is never
		// finished.
		return startTime != 0 && now - startTime >= durationMs;
	}

	@Override
	public void draw(Canvas canvas, long now)
	{
		if (startTime == 0)
			startTime = now;
		
		int deltaTime = (int) (now - startTime);
		
		int alpha;
		if (deltaTime >= durationMs)
		{
			alpha = endAlpha;
		}
		else
		{
			// Integer arithmetic: a fade from 0 to 255 over 400 ms gives 255 * 100 / 400 = 63
			// after 100 ms.
			alpha = startAlpha + (endAlpha - startAlpha) * deltaTime / durationMs;
		}
		sprite.setAlpha(alpha);
	}
}
