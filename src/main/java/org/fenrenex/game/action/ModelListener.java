/*
 * Callback that hands a game model, used here as a raw type, to a listener.
 */
package org.fenrenex.game.action;

import org.fenrenex.game.model.GameModel;

public interface ModelListener {
	void onModel(GameModel model);
}
