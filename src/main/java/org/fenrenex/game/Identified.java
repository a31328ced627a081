package org.fenrenex.game;

/**
 * Object with a seat count.
 */
public interface Identified {

	int getSeatCount();

}
