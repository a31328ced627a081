/*
 * Button styled for the game: single line, 40dp tall, themed text colours and background, text
 * size 18, and the shared default typeface if one was set. Each draw of a button with nonzero size
 * first calls its draw listener. It then draws the unpressed, enabled state 4dp higher than the
 * pressed or disabled state.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import org.fenrenex.android.R;
import org.fenrenex.android.util.ResourceHelper;

public class G4AButton extends Button implements DrawListenable {

	/**
	 * Read only in init, so setDefaultTypeface affects buttons created afterwards, not existing
	 * ones.
	 */
	static private Typeface defaultTypeface;

	private DrawListener onDrawListener;

	static public void setDefaultTypeface(Typeface typeface) {
		defaultTypeface = typeface;
	}

	public G4AButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setOnDrawListener(DrawListener onDrawListener) {
		this.onDrawListener = onDrawListener;
	}

	public G4AButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public G4AButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		setSingleLine();

		Resources r = getResources();

		int h = ResourceHelper.dpToPx(r, 40);

		setHeight(h);
		ColorStateList csl = r
				.getColorStateList(R.drawable.g4a_button_color);
		setTextColor(csl);
		setBackgroundResource(R.drawable.g4a_button);
		setTextSize(18);
		if (defaultTypeface != null) {
			setTypeface(defaultTypeface);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() > 0 && getHeight() > 0) {
			if (onDrawListener != null) {
				onDrawListener.onDraw(this);
			}
			final int padding = ResourceHelper.dpToPx(getResources(), 4);

			canvas.save();

			// Inside this branch isPressed() is false, so dx is always 0 and dy is -padding: the
			// content is drawn 4dp (converted to pixels) higher, while pressed or disabled buttons
			// are drawn unshifted.
			if (!isPressed() && isEnabled()) {
				int dx = isPressed() ? padding : 0;
				int dy = !isPressed() ? -padding : 0;
				canvas.translate(dx, dy);
			}
			super.onDraw(canvas);
			canvas.restore();
		}
	}

	public void setAsHint(boolean hint) {
		setTextColor(hint ? Color.RED : Color.WHITE);
	}
}
