/*
 * Something with a display name, as OptionSource lists options.
 */
package org.fenrenex.game.option;

public interface Named {

	String getName();

}
