/*
 * Sprite that draws one card through a CardRenderer, taking its width and height from the
 * renderer. On each draw it passes its position, its layer offset, rotation, alpha and an alpha
 * scaled by fade. Animations such as the flip change its card and rotation between frames; a null
 * card draws nothing.
 */
package org.fenrenex.android.card;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;

import org.fenrenex.android.sprite.AbstractSprite;
import org.fenrenex.card.Card;

public class CardSprite extends AbstractSprite implements Cloneable {
	private static final ColorFilter dimFilter = new LightingColorFilter( 0xFFCCCCCC, 0x000000);

	/** The card style used for sizing and drawing */
	private final CardRenderer style;

	private Card card;

	private final Paint paint;

	/** Rotation angle in radians */
	private float rotation;

	private int alpha;

	private int tint;

	private int fade;
	
	public CardSprite(CardRenderer style, Card card) {
		this.style = style;
		this.card = card;
		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(14.f);
		this.alpha = 255;
		this.tint = Color.WHITE;
	}

	@Override
	public Object clone()  {
		// The copy shares the renderer and card; rotation, alpha and fade are copied here, and
		// copyFrom carries the base sprite state.
		CardSprite result = new CardSprite(style, card);
		result.rotation = rotation;
		result.alpha = alpha;
		result.fade = fade;
		result.copyFrom(this);
		return result;
	}
	
	public void setCard(Card card) {
		this.card = card;
	}

	public Card getCard() {
		return card;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	@Override
	public boolean contains(int x, int y) {
		Point pos = getPosition();
		x -= pos.x;
		y -= pos.y;
		// Hit test in sprite-local coordinates: left and top edges are inside, right and bottom
		// edges are not, so a 100-wide card at x 50 hits at 149 and misses at 150.
		return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
	}

	public void setFade(int fade) {
		this.fade = fade;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (card != null) {
			Point pos = getPosition();
			// Fade scales alpha: fade 128 with alpha 255 gives 128, and fade 0, the field's
			// initial value, gives 0.
			final int finalAlpha = fade * alpha / 255;

			// White leaves colours unchanged under a lighting filter's multiply, so no filter is
			// set; any other tint multiplies the card colours.
			if (tint == Color.WHITE) {
				paint.setColorFilter(null);
			} else {
				paint.setColorFilter(new LightingColorFilter(tint, 0));
			}	
			// The drawn y is shifted down by the sprite's layer.
			style.draw(canvas, card, pos.x, pos.y+getLayer(), paint, rotation, alpha, finalAlpha);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public int getHeight() {
		return style.getScaledHeight();
	}

	@Override
	public int getWidth() {
		return style.getScaledWidth();
	}

	@Override
	public String toString() {
		Point pos = getPosition();
		Point orig = getTarget();
		return "CardSprite[card=" + card + ",pos=" + pos.x + "," + pos.y
				+ ",orig=" + orig.x + "," + orig.y + ",w=" + getWidth()
				+ ",h=" + getHeight() + ",depth=" + getDepth()  + ",alpha="+alpha+"]";
	}

}
