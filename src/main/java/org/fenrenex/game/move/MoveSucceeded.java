/*
 * A stateless result of a successful move: isSucceeded always answers true, and any two objects of
 * the same class are equal and share one hash.
 */
package org.fenrenex.game.move;

import java.io.Serializable;

import org.fenrenex.annotation.RuntimeTypeMarker;

/**
 * 
 * The result of a successful move.
 * @see MoveResult#SUCCEEDED
 */
@RuntimeTypeMarker
public class MoveSucceeded implements Serializable, MoveResult {

	private static final long serialVersionUID = 3264021876437460518L;

	public MoveSucceeded() {
	}

	@Override
	public String toString()
	{
		return "MoveSucceeded[]";
	}

	@Override
	public int hashCode() {
		return MoveSucceeded.class.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Compares exact classes, so a subclass instance is never equal to a plain MoveSucceeded.
		return obj != null && getClass() == obj.getClass();
	}

	@Override
	public boolean isSucceeded() {
		return true;
	}

}
