/*
 * Draws one line of bold, anti-aliased text as an outlined shape: the text is turned into a path,
 * stroked in the outline colour and then filled over it. Text size and scale feed updateBounds,
 * which caches the unscaled and scaled glyph bounds. Width, height and hit testing read the
 * unscaled bounds, while draw uses the scaled bounds to centre the text vertically. Alignment is
 * applied by shifting the x position, since the paint always measures from the left edge.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.fenrenex.android.util.ResourceHelper;

public class TextSprite2 extends AbstractSprite {
	private final Paint	fillPaint;
	private final Paint	strokePaint;
	private final Rect	textBounds;
	private final Rect	scaledBounds;
	private final Align					align;

	private int					fillColor;
	private int					strokeColor;
	private int					alpha;
	
	private float				scale;
	private float textSize;
	private String				text;

	public TextSprite2(final int density,
			final Align align) {
		super();
		this.align = align;
		this.fillPaint = new Paint();
		fillPaint.setStyle(Style.FILL);
		fillPaint.setAntiAlias(true);
		// The paint stays left-aligned, so the path origin is always the left edge; centring is
		// done in draw by subtracting half the measured width.
		fillPaint.setTextAlign(Align.LEFT);
		fillPaint.setTypeface(Typeface.DEFAULT_BOLD);
		this.strokePaint = new Paint();
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setAntiAlias(true);
		// The outline is 2 dp converted for the given density, so a density of 240 gives 240 × 2 /
		// 160 = 3 pixels.
		strokePaint.setStrokeWidth(ResourceHelper.scaleForDensity(2.0f, density));
		this.fillColor = Color.WHITE;
		this.strokeColor = Color.BLACK;
		this.textBounds = new Rect();
		this.scaledBounds = new Rect();
		this.scale = 1.0f;
		this.text = "";
		this.alpha = 0xFF;
		updateBounds();
	}
	
	/**
	 * Measures the text at its base size into textBounds, and at size × scale into scaledBounds.
	 * The second measurement is skipped when scale is exactly 1, because both results would match.
	 * Width, height and draw read these caches, so this must run again after the text, size or
	 * scale changes.
	 */
	private void updateBounds() {
		fillPaint.setTextSize(textSize);
		fillPaint.getTextBounds(text, 0, text.length(), textBounds);
		if (scale == 1.0f) {
			scaledBounds.set(textBounds);
		} else {
			fillPaint.setTextSize(textSize * scale);
			fillPaint.getTextBounds(text, 0, text.length(), scaledBounds);			
		}
	}

	public void setTextSize(final float size) {
		this.textSize = size;
		updateBounds();
	}
	
	public int getTextWidth() {
		// The size is set again first, because draw leaves the shared paint at the scaled size.
		fillPaint.setTextSize(textSize);
		return (int) fillPaint.measureText(text);
	}
	
	public int getLineHeight() {
		fillPaint.setTextSize(textSize);
		return fillPaint.getFontMetricsInt(null);
	}

	@Override
	public void draw(final Canvas canvas) {
		// A zero scale returns before anything is measured or painted.
		if (scale == 0.0) {
			return;
		}
		fillPaint.setTextSize(textSize * scale);
		final Point p = getPosition();
		
		final int textWidth = (int) fillPaint.measureText(text);
		final int xLoc;
		if (align == Align.CENTER) {
			xLoc = p.x - textWidth / 2;
		} else {
			xLoc = p.x;
		}
		// The baseline is placed half of the unscaled height plus the scaled height below y. With
		// a height of 20 and a scaled height of 30, the baseline is 25 pixels below the position.
		final int yLoc = p.y + (getHeight() + scaledBounds.height()) / 2;
		final Path textPath = new Path();
		fillPaint.getTextPath(text, 0, text.length(), xLoc, yLoc, textPath);
		textPath.close();

		// The sprite's alpha replaces the colour's own alpha byte, so alpha 0x80 with white
		// 0xFFFFFFFF gives 0x80FFFFFF. Keeping the colours and the alpha apart means setAlpha
		// never overwrites the stored colours.
		final int fillARGB = alpha << 24 | (fillColor & 0xFFFFFF);
		final int strokeARGB = alpha << 24 | (strokeColor & 0xFFFFFF);
		fillPaint.setColor(fillARGB);
		strokePaint.setColor(strokeARGB);
		
		// The stroke is drawn first so that the fill covers the inner half of the outline, and
		// only the outer half of the outline stays visible.
		canvas.drawPath(textPath, strokePaint);
		canvas.drawPath(textPath, fillPaint);
		
	}

	@Override
	public int getWidth() {
		return textBounds.width();
	}

	@Override
	public int getHeight() {
		return textBounds.height();
	}

	@Override
	public boolean contains(final int x, final int y) {
		// The box is anchored at the position whatever the alignment, and covers x up to x + width
		// and y up to y + height, with the far edges excluded.
		final Point pos = getPosition();
		final int localX = x - pos.x;
		final int localY = y - pos.y;
		return localX >= 0 && localY >= 0 && localX < getWidth()
				&& localY < getHeight();
	}
	
	@Override
	public void setAlpha(final int alpha) {
		this.alpha = alpha;
	}
	
	@Override
	public String toString() {
		return "TextSprite[text=" + text + ",pos=" + getPosition() + ",orig=" + getTarget() + "]";
	}
}
