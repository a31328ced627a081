/*
 * ViewGroup that lays out its visible children in a single row of equal-width cells, each filling
 * the full height, and skips GONE children when measuring and placing.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GridLayout extends ViewGroup {

	private int columns;

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wmode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);

		int hmode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		final int count = getChildCount();
		final int vcount = getVisibleChildCount();

		int maxWidth = 0;
		int maxHeight = 0;
		// Unless both sizes are exact, each visible child is measured with an equal share of the
		// width to find the widest and tallest child; the row's natural width is the widest child
		// times the number of visible children.
		if (wmode != MeasureSpec.EXACTLY || hmode != MeasureSpec.EXACTLY) {
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					child.measure(MeasureSpec.makeMeasureSpec(width / vcount,
							wmode), heightMeasureSpec);
					maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
					maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
				}
			}
			maxWidth *= vcount;
		}

		// With an exact width, every visible child is remeasured to exactly width / vcount, so
		// 300px across 3 children gives 100px each; otherwise the natural width is used.
		if (wmode == MeasureSpec.EXACTLY) {
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					child.measure(MeasureSpec.makeMeasureSpec(width / vcount,
							MeasureSpec.EXACTLY), heightMeasureSpec);
				}
			}
		} else {
			width = maxWidth;
		}

		setMeasuredDimension(width,
				hmode == MeasureSpec.EXACTLY ? height : maxHeight);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int visibleCount = getVisibleChildCount();
		if (visibleCount > 0) {
			// The division is done on integers before the float conversion: 250px over 3 children
			// gives 83px cells at lefts 0, 83 and 166, leaving 1px unused at the right.
			float cellWidth = (r - l) / visibleCount;
			int height = b - t;

			final int count = getChildCount();
			int cell = 0;
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					int left = (int) (cell * cellWidth);
					child.layout(left, 0, left + (int) cellWidth, height);
					// Only visible children take a cell, so GONE children leave no gap.
					cell++;
				}
			}
		}
	}

	private int getVisibleChildCount() {
		int result = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (getChildAt(i).getVisibility() != View.GONE) {
				result++;
			}
		}
		return result;
	}

	public void setColumns(int columns) {
		this.columns = columns;

	}

}
