package org.fenrenex.game.option;

import java.util.Arrays;

public class BooleanOption extends ListOption<Boolean> {

	protected BooleanOption() {
		// Both values may be chosen; the option starts as false.
		super(null, null, Arrays.asList(Boolean.FALSE, Boolean.TRUE), Boolean.FALSE);
	}

}
