package org.fenrenex.android.sprite;

import org.fenrenex.android.util.Tooltip;

/**
 * Receives the sprite manager's touch events on sprites (clicks and the steps of a drag), owner
 * changes, plus idle notifications.
 */
public interface SpriteListener
{
	void onIdle();

	void onClick(Sprite sprite);

	void onDragStart(Sprite sprite);

	void onDrag(Sprite sprite, int x, int y);

	void onDragEnd(Sprite sprite);

	void onDragAborted(Sprite sprite);

	void onOwnerChanged(Tooltip oldOwner);
}
