/*
 * Moves a sprite in a straight line from a start point to an end point over a duration, updating
 * it on each draw call; the clock starts at the first draw. The static helpers derive the duration
 * from the distance, a speed and the screen width, so a move across the same fraction of the
 * screen takes the same time on any screen width.
 */
package org.fenrenex.android.sprite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

public class MoveAnimation implements Animation2
{
	public static int computeDuration(Context context, Point startPoint,
			Point endPoint, int speed)
	{
		// Speed is in pixels per second on a 480-pixel-wide screen, and the cast truncates only
		// the distance. A 300 by 400 move (500 px) at speed 500 on a 960-pixel screen gives 500 *
		// 1000 / 500 * 480 / 960 = 500 ms. A speed of 0 throws ArithmeticException.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int dx = startPoint.x - endPoint.x;
		int dy = startPoint.y - endPoint.y;
		return (int) Math.sqrt(dx * dx + dy * dy) * 1000 / speed * 480
				/ screenWidth;
	}

	public static MoveAnimation create(Context context, Sprite sprite,
			Point startPoint, Point endPoint, int speed)
	{
		int duration = computeDuration(context, startPoint, endPoint, speed);
		return new MoveAnimation(sprite, startPoint, endPoint, duration);
	}

	private final Sprite sprite;

	private final Point startPoint;

	private final Point endPoint;

	private final int durationMs;

	private long startTime;

	private boolean updateTarget;

	public MoveAnimation(Sprite sprite, Point startPoint, Point endPoint,
			int durationMs)
	{
		super();

		this.sprite = sprite;
		// Copies both points, so later changes by the caller do not alter the path.
		this.startPoint = new Point(startPoint);
		this.endPoint = new Point(endPoint);
		this.durationMs = durationMs;

		startTime = 0;
	}

	public Sprite getSprite()
	{
		return sprite;
	}

	protected Point getEndPoint()
	{
		return endPoint;
	}

	@Override
	public boolean isFinished(long now)
	{
		// A move is not finished until it has been drawn at least once, because startTime 0 means
		// not started.
		return startTime != 0 && now - startTime >= durationMs;
	}

	@Override
	public void draw(Canvas canvas, long now)
	{
		if (startTime == 0)
			startTime = now;

		int deltaTime = (int) (now - startTime);

		int newX;
		int newY;
		if (deltaTime >= durationMs)
		{
			newX = endPoint.x;
			newY = endPoint.y;
		}
		else
		{
			// Integer interpolation: moving from x=0 to x=100 over 400 ms gives x=37 after 150 ms.
			newX = startPoint.x + (endPoint.x - startPoint.x) * deltaTime
					/ durationMs;
			newY = startPoint.y + (endPoint.y - startPoint.y) * deltaTime
					/ durationMs;
		}
		// placeAt moves the target along with the position; setPosition leaves the target where it
		// was.
		if (updateTarget)
		{
			sprite.placeAt(newX, newY);
		}
		else
		{
			sprite.setPosition(newX, newY);
		}
	}

}
