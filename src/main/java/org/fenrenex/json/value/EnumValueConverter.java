/*
 * Converts an enum constant to its name and back, looking the name up in the class passed to
 * parse. An unknown name makes Enum.valueOf throw IllegalArgumentException, and the default is
 * null.
 */
package org.fenrenex.json.value;

import org.fenrenex.json.TypeConverter;
import org.json.JSONException;

public class EnumValueConverter implements TypeConverter {

	@Override
	public String format(Object object) throws JSONException {
		return ((Enum) object).name();
	}

	@Override
	public Object parse(String text, Class klass) throws JSONException {
		return Enum.valueOf(klass, text);
	}

	@Override
	public Object defaultValue() {
		return null;
	}

}
