package org.fenrenex.android.view;

/**
 * Implemented by views that can report the end of their onDraw() to a DrawListener.
 */
public interface DrawListenable {

	/**
	 * Register a draw listener that is called after the view's onDraw() was called.
	 * 
	 * @param listener The listener to set.
	 */
	public void setOnDrawListener(DrawListener listener);
	
}
