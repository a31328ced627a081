package org.fenrenex.game;

/**
 * Object with an ordinal.
 */
public interface Identified {

	int getOrdinal();

}
