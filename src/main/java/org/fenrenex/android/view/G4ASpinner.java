/*
 * Spinner with the game button background whose children are drawn shifted: a pressed spinner
 * moves them right by 4dp, an unpressed one moves them up by 4dp.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

import org.fenrenex.android.R;
import org.fenrenex.android.util.ResourceHelper;

public class G4ASpinner extends Spinner {

	public G4ASpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public G4ASpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public G4ASpinner(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.g4a_button);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		final int padding = ResourceHelper.dpToPx(getResources(), 4);

		// The shift sits between save and restore, so it does not carry over to anything drawn
		// after this child.
		canvas.save();

		int dx = isPressed() ? padding : 0;
		int dy = !isPressed() ? -padding : 0;
		canvas.translate(dx, dy);

		boolean result = super.drawChild(canvas, child, drawingTime);
		super.onDraw(canvas);
		canvas.restore();
		return result;
	}
}
