/*
 * Creates default options, lists selectable options, and applies or checks chosen values.
 */
package org.fenrenex.game.option;

import java.util.List;

public interface OptionSource {

	/** Create the default game options */
	Options createOptions();

	void applyOptions(Options options);

	List<Named> getOptionList();

	void validateOptions(Options options) throws UnsupportedOptionCombination;

}
