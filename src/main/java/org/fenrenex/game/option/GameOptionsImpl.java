/*
 * Base for game-variant options that holds a seat count and an optional extras map. copy, which
 * clone also uses, makes a field-by-field clone and gives the copy its own extras map, so putting
 * into one map leaves the other unchanged. equals and hashCode compare only the exact class, the
 * extras and the seat count.
 */
package org.fenrenex.game.option;

import java.util.HashMap;
import java.util.Map;

/**
 * Superklass för spelvariantoptioner.
 */
public abstract class GameOptionsImpl extends OptionsImpl implements Cloneable, GameOptions {

    /** UID for serialization */
	private static final long serialVersionUID = 7398306462679098582L;

	/**
	 * Antalet säten.
	 */
	private int seatCount;

	private Map<String, Object> extras;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public int getSeatCount() {
		return seatCount;
	}

	public void setSeatCount(int seatCount) {
		this.seatCount = seatCount;
	}

	@Override
	public GameOptions copy() {
		try {
			// Object.clone copies every field shallowly, and because this class is Cloneable it
			// does not throw here, so the catch only wraps a case that cannot occur.
			GameOptionsImpl copy = (GameOptionsImpl) super.clone();
			if (this.extras != null) {
				copy.extras = new HashMap<>();
				copy.extras.putAll(extras);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((extras == null) ? 0 : extras.hashCode());
		result = prime * result + seatCount;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GameOptionsImpl other = (GameOptionsImpl) obj;
		if (extras == null) {
			if (other.extras != null)
				return false;
		} else if (!extras.equals(other.extras))
			return false;
		if (seatCount != other.seatCount)
			return false;
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}
}
