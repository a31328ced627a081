/*
 * Converts Integers to decimal text and back. Parsing throws NumberFormatException for non-numeric
 * or out-of-range text, and the default is zero.
 */
package org.fenrenex.json.value;

import org.fenrenex.json.TypeConverter;

public class IntegerConverter implements TypeConverter {

	private static final Integer ZERO = new Integer(0);

	@Override
	public String format(Object object) {
		return String.valueOf(object);
	}
	
	@Override
	public Object parse(String text, Class<?> klass) {
		return new Integer(text);
	}

	@Override
	public Object defaultValue() {
		return ZERO;
	}

}
