package org.fenrenex.game;

/**
 * Game variant.
 */
public interface Variant extends Identified {

	/**
	 * @return the id of this variant
	 */
	public long getId();
}
