/*
 * Immutable pair of a scripted game action and its seat, queued by ScriptedController and filtered
 * by seat in ScriptedPlayer.
 */
package org.fenrenex.game.test;

public class PlayerAction {

    private final GameAction action;

    private final int seat;

    public PlayerAction(GameAction action, int seat) {
        super();
        this.action = action;
        this.seat = seat;
    }

    public GameAction getAction() {
        return action;
    }

    public int getSeat() {
        return seat;
    }

    @Override
    public String toString() {
        return "PlayerAction[seat=" + seat + ",action=" + action + "]";
    }

}
