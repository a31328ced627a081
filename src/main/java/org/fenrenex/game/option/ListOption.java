/*
 * Option whose value must come from a fixed choice list. A value outside the list resets it to the
 * default, or to the first choice if the default isn't listed.
 */
package org.fenrenex.game.option;

import java.util.ArrayList;
import java.util.List;

public class ListOption<T> extends ValueOption<T> implements ChoiceOption<T> {

	private final List<T> choices = new ArrayList<>();

	private final List<T> originalChoices;

	public ListOption(String key, String name, List<T> choices, T defaultValue) {
		super(key, name, defaultValue);
		this.choices.addAll(choices);
		this.originalChoices = new ArrayList<>(choices);
	}

	/**
	 * For example, with choices [A, B] and an unlisted default C, the value becomes A. Empty
	 * choices make get(0) throw.
	 */
	void ensureValid() {
		T defaultValue = getDefaultValue();
		if (choices.contains(defaultValue))
			super.setValue(defaultValue);
		else
			super.setValue(choices.get(0));
	}

	@Override
	public void setValue(T value) {
		if (!choices.contains(value))
			ensureValid();
		else
			super.setValue(value);
	}

	@Override
	public List<T> getChoices() {
		return choices;
	}
}
