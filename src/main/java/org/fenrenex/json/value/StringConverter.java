/*
 * Passes strings through unchanged in both directions. format uses String.valueOf, so any object
 * is stored as its toString, and the default is an empty string.
 */
package org.fenrenex.json.value;

import org.fenrenex.json.TypeConverter;

public class StringConverter implements TypeConverter {

	@Override
	public String format(Object object) {
		return String.valueOf(object);
	}

	@Override
	public Object defaultValue() {
		return "";
	}

	@Override
	public Object parse(String text, Class<?> klass) {
		return text;
	}

}
