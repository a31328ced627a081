/*
 * An option whose allowed values are the list getChoices returns.
 */
package org.fenrenex.game.option;

import java.util.List;

public interface ChoiceOption<T> extends Option<T> {
	List<T> getChoices();
}
