/*
 * Converts Bytes to decimal text and back. Parsing throws NumberFormatException for non-numeric
 * text or values outside -128 to 127, and the default is zero.
 */
package org.fenrenex.json.value;

import org.fenrenex.json.TypeConverter;

public class ByteConverter implements TypeConverter {

	private static final Byte ZERO = new Byte((byte) 0);

	@Override
	public String format(Object object) {
		return String.valueOf(object);
	}
	
	@Override
	public Object parse(String text, Class<?> klass) {
		return new Byte(text);
	}

	@Override
	public Object defaultValue() {
		return ZERO;
	}

}
