/*
 * Move context that GameBase runs each move against before applying it.
 */
package org.fenrenex.game;

import org.fenrenex.game.move.MoveContext;

public interface MoveHost extends MoveContext {
}
