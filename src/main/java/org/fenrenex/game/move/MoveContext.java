package org.fenrenex.game.move;

/**
 * This context is used during move execution, to provide and receive clarifications about an
 * executed move.
 */
public interface MoveContext
{
}
