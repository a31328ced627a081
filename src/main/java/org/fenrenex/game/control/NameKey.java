package org.fenrenex.game.control;

import org.fenrenex.game.action.ActionKey;

/**
 * Implementation of {@link ActionKey} which is based on a string.
 */
public class NameKey implements ActionKey {
	private final String name;

	/**
	 * Creates a new instance with the given stringy action key
	 * 
	 * @param name Name of the key
	 */
	public NameKey(String name) {
		this.name = name;
	}

	/**
	 * Gets the stringy name of the action key.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Hashes only the name, matching equals; a null name hashes to 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a plain NameKey.
		if (getClass() != obj.getClass())
			return false;
		NameKey other = (NameKey) obj;
		// Two keys with null names are equal.
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
}
