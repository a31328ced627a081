/*
 * addMove appends to the last turn list and opens one first if none exists. startTurn opens a new
 * list. getAllMoves returns the live outer list, and getCurrentMoves returns the live last list.
 */
package org.fenrenex.game.history;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.game.move.PlayerMove;

/**
 * Moves grouped per turn; the last list holds the moves of the current turn.
 */
public class MoveHistory {
	private final List<List<PlayerMove>> moves;

	public MoveHistory() {
		moves = new ArrayList<List<PlayerMove>>();
	}

	public void clear() {
		moves.clear();
	}

	public void replaceMoves(List<List<PlayerMove>> allMoves) {
		clear();
		// Copies the outer list; the inner turn lists stay shared with the caller.
		moves.addAll(allMoves);
	}

	public void addMove(PlayerMove playerMove) {
		if (moves.size() == 0) {
			startTurn();
		}
		moves.get(moves.size() - 1).add(playerMove);
	}

	public List<List<PlayerMove>> getAllMoves() {
		return moves;
	}
	
	public List<PlayerMove> getCurrentMoves() {
		if (moves.size() == 0) {
			// A fresh list, so adding to it records nothing in the history.
			return new ArrayList<PlayerMove>();
		} else {
			return moves.get(moves.size() - 1);
		}
	}

	public void startTurn() {
		moves.add(new ArrayList<PlayerMove>());
	}
}
