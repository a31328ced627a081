/*
 * Converts Floats to text with String.valueOf and back with the Float(String) constructor. Parsing
 * throws NumberFormatException on bad text, and the default is zero.
 */
package org.fenrenex.json.value;

import org.fenrenex.json.TypeConverter;

public class FloatConverter implements TypeConverter {

	private static final Float ZERO = new Float(0f);

	@Override
	public String format(Object object) {
		return String.valueOf(object);
	}
	
	@Override
	public Object parse(String text, Class<?> klass) {
		return new Float(text);
	}

	@Override
	public Object defaultValue() {
		return ZERO;
	}

}
