package org.fenrenex.android.sprite;

import android.graphics.Canvas;

public class ScaleAnimation implements Animation2
{
	private final DrawableSprite sprite;

	private final float startScale;

	private final float endScale;

	private final int durationMs;

	private long startTime;

	public ScaleAnimation(DrawableSprite sprite, float startScale,
			float endScale, int durationMs)
	{
		super();

		this.sprite = sprite;
		this.startScale = startScale;
		this.endScale = endScale;
		this.durationMs = durationMs;

		startTime = 0;
	}

	@Override
	public void draw(Canvas canvas, long now)
	{
		if (startTime == 0)
			startTime = now;

		int deltaTime = (int) (now - startTime);

		float scale;
		if (deltaTime >= durationMs)
		{
			scale = endScale;
		}
		else
		{
			scale = startScale + (endScale - startScale) * deltaTime / durationMs;
		}
		// The interpolated value is passed to setRotation, not to a scale setter.
		sprite.setRotation(scale);
	}

	@Override
	public boolean isFinished(long now)
	{
		// The animation counts as unfinished until the first draw call records the start time.
		return startTime != 0 && now - startTime >= durationMs;
	}


}
