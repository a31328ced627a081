/*
 * Wraps each session Controller it is given in a new ScriptedController, so that controller's
 * events become queued PlayerActions.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.controller.GameController;
import org.fenrenex.game.controller.session.Controller;
import org.fenrenex.game.controller.session.ControllerFactory;

public class ScriptedControllerFactory implements ControllerFactory {

    @Override
    public GameController createController(final Controller controller) {
        return new ScriptedController(controller);
    }

}
