package org.fenrenex.game.option;

public class BooleanOption extends ListOption<Boolean> {

	protected BooleanOption() {
		// Passing null choices makes ListOption throw NullPointerException, so this constructor
		// cannot complete.
		super(null, null, null, null);
	}

}
