/*
 * Creates move controllers: each call builds a new MoveControllerImpl, which subscribes to the
 * given controller's lifecycle as soon as it is constructed.
 */
package org.fenrenex.game.control;

import org.fenrenex.game.controller.GameController;
import org.fenrenex.game.controller.session.Controller;
import org.fenrenex.game.controller.session.ControllerFactory;

/**
 * Factory to create {@link MoveControllerImpl}
 */
public class MoveControllerFactory implements ControllerFactory {
	@Override
	public GameController createController(Controller context) {
		return new MoveControllerImpl(context);
	}
}
