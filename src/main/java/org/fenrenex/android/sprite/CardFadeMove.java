package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.card.CardSprite;

/**
 * A move animation that also fades the card according to how close it is to either end of its
 * path.
 */
public class CardFadeMove extends MoveAnimation
{

	public CardFadeMove(CardSprite sprite, Point startPoint, Point endPoint,
			int durationMs)
	{
		super(sprite, startPoint, endPoint, durationMs);
	}

	@Override
	public void draw(Canvas canvas, long now)
	{
		super.draw(canvas, now);
		// Now we also assign the fade to the card for the duration of this animation
		CardSprite sprite = (CardSprite) getSprite();
		Point target = sprite.getTarget();
		Point end = getEndPoint();
		Point pos = sprite.getPosition();
		int targetDist = Math.abs(pos.x - target.x) + Math.abs(pos.y - target.y);
		int endDist = Math.abs(pos.x - end.x) + Math.abs(pos.y - end.y);
		int smallDist = Math.min(targetDist, endDist);
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// The fade grows with distance from the nearer endpoint and saturates at 255 after a
		// twentieth of width plus height. For example, on a 800x480 canvas the fade reaches 255 at
		// 64 pixels.
		sprite.setFade(Math.min(255, 255 * smallDist / ((width + height) / 20)));
	}

	@Override
	public boolean isFinished(long now)
	{
		boolean finished = super.isFinished(now);
		// The fade is reset only when a caller polls isFinished after the move has ended.
		if (finished) 
		{
			// Clear the fade once the move is done
			CardSprite sprite = (CardSprite) getSprite();
			sprite.setFade(0);		
		}
		return finished;
	}
	
}
