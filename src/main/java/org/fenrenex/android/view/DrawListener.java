package org.fenrenex.android.view;

import android.view.View;

/**
 * A callback for a custom view that gets called at the end of the custom
 * view's onDraw() method.
 */
public interface DrawListener {

	/**
	 * This method gets called at the end of the view's onDraw()-method, so you can draw on top of it.
	 * 
	 * @param view The view that was drawn.
	 */
	public void onDraw(View view);

}
