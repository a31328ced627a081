/*
 * The contract shared by sprites and animations: a drawable, hit-testable object with a current
 * position and a target position, plus a tag, an owner, a depth and display flags.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.util.Tooltip;

public interface Sprite
{
	Point getPosition();

	Point getTarget();

	int getWidth();

	int getHeight();

	Object getTag();

	Tooltip getOwner();

	boolean isActive();

	boolean isShown();

	int getDepth();

	void setAlpha(int alpha);

	/**
	 * In AbstractSprite, placeAt sets position and target together, while setPosition moves only
	 * the position.
	 */
	void placeAt(int x, int y);

	void setPosition(int x, int y);

	boolean contains(int x, int y);

	void setHighlighted(boolean highlighted);

	public boolean isSelected();

	void draw(Canvas canvas);

	/**
	 * AbstractSprite returns the straight-line distance from position to target, truncated to int.
	 */
	int getDistanceToTarget();
}
