/*
 * Listener called with no arguments by GameModelImpl.notifyModelHandlers.
 */
package org.fenrenex.game.model;

public interface ModelCallback
{
	void onChange();
}
