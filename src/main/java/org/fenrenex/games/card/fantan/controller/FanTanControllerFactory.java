/*
 * Lets the platform create a new FanTanController for each session context it hands over.
 */
package org.fenrenex.games.card.fantan.controller;

import org.fenrenex.game.controller.GameController;
import org.fenrenex.game.controller.session.Controller;
import org.fenrenex.game.controller.session.ControllerFactory;

public class FanTanControllerFactory implements ControllerFactory {

	@Override
	public GameController createController(Controller context) {
		return new FanTanController(context);
	}

}
