package org.fenrenex.game.action;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;

/**
 * Factory creating the action of a player for a model.
 * 
 */
public interface ActionFactory<Model extends GameModel<?, ?, ?>> {
	/**
	 * Creates the action for the given player.
	 * 
	 * @return the created action
	 */
	public Action create(Model model, int playerIndex, PlayerInfo playerInfo);
}
