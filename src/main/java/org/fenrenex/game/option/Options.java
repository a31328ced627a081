package org.fenrenex.game.option;

/**
 * Marker interface for options.
 */
public interface Options {

}
