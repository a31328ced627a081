/*
 * MoveResult reporting a failed move with an optional reason text; isSucceeded is always false,
 * and equality and hashing depend on the reason alone.
 */
package org.fenrenex.game.move;

import java.io.Serializable;

import org.fenrenex.annotation.RuntimeTypeMarker;

/**
 * 
 * Instances of this type are created as a result of a failed move.
 * @see Move#execute
 */
@RuntimeTypeMarker
public class MoveFailed implements Serializable, MoveResult {

	private static final long serialVersionUID = -5796167562933016808L;
	
	private String reason;

	public MoveFailed(String reason) {
		this.reason = reason;
	}

	/**
	 * Leaves reason null, which toString prints as "null" inside the quotes.
	 */
	public MoveFailed() {
		
	}
	
	@Override
	public String toString()
	{
		return "MoveFailed[reason=\"" + reason + "\"]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null reason hashes as 0, so the result is 31 * 1 + 0 = 31.
		result = prime * result + ((reason == null) ? 0 : reason.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact-class check means a subclass instance never equals a plain MoveFailed, even
		// with the same reason.
		if (getClass() != obj.getClass())
			return false;
		MoveFailed other = (MoveFailed) obj;
		if (reason == null) {
			if (other.reason != null)
				return false;
		} else if (!reason.equals(other.reason))
			return false;
		return true;
	}

	@Override
	public boolean isSucceeded() {
		return false;
	}

}
