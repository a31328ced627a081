/*
 * Task that exposes the session controller it drives.
 */
package org.fenrenex.game.controller;

import org.fenrenex.game.controller.session.Controller;
import org.fenrenex.util.Task;

public interface GameController extends Task {

	public Controller getController();
}
