/*
 * Converts Doubles to text with String.valueOf and back with the Double(String) constructor. Forms
 * such as "1.5E10", "NaN" and "Infinity" round-trip this way, and the default is zero.
 */
package org.fenrenex.json.value;

import org.fenrenex.json.TypeConverter;

public class DoubleConverter implements TypeConverter {

	private static final Double ZERO = new Double(0d);

	@Override
	public String format(Object object) {
		return String.valueOf(object);
	}
	
	@Override
	public Object parse(String text, Class<?> klass) {
		return new Double(text);
	}

	@Override
	public Object defaultValue() {
		return ZERO;
	}

}
