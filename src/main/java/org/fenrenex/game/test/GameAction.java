package org.fenrenex.game.test;

/**
 * What a scripted seat is asked to do next: resume the seat, make a move, continue after a game, or
 * end the session.
 */
public enum GameAction {
    /**
     * CONTINUE comes after a game ends; MOVE is for moves within a game.
     */
    RESUME, MOVE, CONTINUE, END_SESSION
}
