/*
 * A named option holding one value of type T.
 */
package org.fenrenex.game.option;

public interface Option<T> extends Named {

	void setValue(T value);

	T getValue();

}
