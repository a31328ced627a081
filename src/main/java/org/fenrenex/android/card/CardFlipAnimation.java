/*
 * Turns a card sprite edge-on and back, swapping in a new card at the midpoint, driven by the
 * times passed to draw and isFinished. The clock starts on the first draw call, so isFinished
 * reports false until something has been drawn.
 */
package org.fenrenex.android.card;

import android.graphics.Canvas;

import org.fenrenex.android.sprite.Animation2;
import org.fenrenex.card.Card;

public class CardFlipAnimation implements Animation2 {
	/** The sprite to animate */
	private final CardSprite sprite;
	/** The card to set at the end of the animation */
	private final Card card;
	private final int duration;
	
	private final int halfDuration;

	private boolean flipped;
	
	private long startTime;
	
	public CardFlipAnimation(final CardSprite sprite, final Card card, int duration) {
		this.sprite = sprite;
		this.card = card;
		this.duration = duration;
		
		// Each half of the flip covers a quarter turn; the card swaps when the sprite is edge-on.
		this.halfDuration = duration / 2;
		this.flipped = false;
		this.startTime = 0L;
	}

	@Override
	public boolean isFinished(long currentTime) {
		// The rotation is reset and the card set again, so the final state holds even if no frame
		// fell past the midpoint.
		if (startTime > 0L && currentTime-startTime >= duration) {
			sprite.setRotation(0.0f);
			sprite.setCard(card);
			return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, long currentTime) {
		if (startTime == 0L) {
			startTime = currentTime;
		}
		float angle;
		
		final float elapsed = currentTime - startTime; 
		if (elapsed > halfDuration) {
			final float localElapsed = elapsed - halfDuration;
			if (!flipped) {
				flipped = true;
				sprite.setCard(card);
			}
			 // Second half: the angle falls from pi/2 back to 0; for duration 400, halfDuration
			 // 200 and elapsed 300, localElapsed 100 gives pi/4.
			 angle = Math.max(0.0f, (float) (Math.PI / 2) - localElapsed / halfDuration * (float) (Math.PI / 2));
		} else {
			angle = elapsed / halfDuration * (float) (Math.PI / 2);
		}
		sprite.setRotation(angle);
	}

}
