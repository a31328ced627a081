/*
 * Three banner ad sizes, each a fixed width and height pair given in that order.
 */
package org.fenrenex.android.ad;

public enum AdFormat {
	
	SMALL(320, 50),
	MEDIUM(468, 60),
	LARGE(728, 90);
	
	private int width, height;
	
	private AdFormat(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
