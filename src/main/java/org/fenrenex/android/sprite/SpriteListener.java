package org.fenrenex.android.sprite;

import org.fenrenex.android.util.Tooltip;

/**
 * Receives sprite changes such as moves, selection, highlighting, adds, removals and owner
 * changes, plus idle notifications.
 */
public interface SpriteListener
{
	void onIdle();

	void onSpriteMoved(Sprite sprite, int oldx, int oldy);

	void onSpriteSelected(Sprite sprite);

	void onSpriteHighlighted(Sprite sprite);

	void onOwnerChanged(Tooltip oldOwner);

	void onSpriteAdded(Sprite sprite);

	void onSpriteRemoved(Sprite sprite);
}
