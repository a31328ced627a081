/*
 * A field-less move meaning the player passes: executing it hands the turn to the context's pass
 * handler, and every Pass equals every other Pass.
 */
package org.fenrenex.games.card.fantan.move;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;

/** Player passes. */
public class Pass implements Move {

    private static final long serialVersionUID = -3529840265516733702L;

    public Pass() {
    }

    @Override
    public MoveResult execute(int playerIndex, MoveContext context) {
        // The context must be a MoveVisitor, or the cast throws ClassCastException; the visitor's
        // result is returned as is.
        return ((MoveVisitor) context).pass(playerIndex);
    }

    /**
     * All passes are equal.
     */
    @Override
    public int hashCode() {
        return Pass.class.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass();
    }

    @Override
    public String toString() {
        return "Pass[]";
    }

}
