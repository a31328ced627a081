/*
 * Converts Shorts to decimal text and back. Parsing throws NumberFormatException for non-numeric
 * text or values outside -32768 to 32767, and the default is zero.
 */
package org.fenrenex.json.value;

import org.fenrenex.json.TypeConverter;

public class ShortConverter implements TypeConverter {

	private static final Short ZERO = new Short((short) 0);

	@Override
	public String format(Object object) {
		return String.valueOf(object);
	}

	@Override
	public Object parse(String text, Class<?> klass) {
		return new Short(text);
	}

	@Override
	public Object defaultValue() {
		return ZERO;
	}

}
