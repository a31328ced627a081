package org.fenrenex.game.action;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;

/**
 * Factory creating actions that do nothing
 */
public class NoOpActionFactory<Model extends GameModel<?, ?, ?>> implements
		ActionFactory<Model> {
	/**
	 * Each call returns a new action whose dispose has no effect, whatever the player.
	 */
	@Override
	public Action create(Model model, int playerIndex, PlayerInfo playerInfo) {
		return new Action() {
			@Override
			public void dispose() {
			}
		};
	}
}
