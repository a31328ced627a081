/*
 * Action that supplies moves; MoveControllerImpl casts the host action to it on each turn.
 */
package org.fenrenex.game.control;

import org.fenrenex.game.action.Action;
import org.fenrenex.game.move.Move;

public interface MoveProvider extends Action {
	Move nextMove();
}
