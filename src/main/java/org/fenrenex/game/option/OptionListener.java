/*
 * Callback that AbstractOption.fireChanged invokes on its listeners.
 */
package org.fenrenex.game.option;

public interface OptionListener {

	void onChanged();

}
