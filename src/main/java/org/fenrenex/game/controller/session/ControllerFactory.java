/*
 * Wraps a session controller in a game-specific GameController.
 */
package org.fenrenex.game.controller.session;

import org.fenrenex.game.controller.GameController;

public interface ControllerFactory {

	GameController createController(Controller controller);
}
