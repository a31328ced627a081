/*
 * A player controller that also exposes its seat index and the game model it works on.
 */
package org.fenrenex.game.session;

import org.fenrenex.game.controller.session.PlayerController;
import org.fenrenex.game.model.GameModel;

public interface ControllerHost extends PlayerController {

	int getSeatIndex();

	GameModel<?, ?, ?> getModel();

}
