/*
 * Holds one value that starts at the default. Each setValue stores the value and fires the
 * listeners, even when the value is unchanged.
 */
package org.fenrenex.game.option;

public class ValueOption<T> extends AbstractOption implements Option<T> {
	private T value;

	private final T defaultValue;

	public ValueOption(String key, String name, T defaultValue) {
		super(key, name);
		this.defaultValue = defaultValue;
		this.value = defaultValue;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public void setValue(T value) {
		this.value = value;
		fireChanged();
	}

	public T getDefaultValue() {
		return defaultValue;
	}

}
