/*
 * Converts booleans to the text "true" or "false" and back. Parsing is case-sensitive, so any
 * other text, "TRUE" included, reads as false, which is also the default.
 */
package org.fenrenex.json.value;

import org.fenrenex.json.TypeConverter;

public class BooleanConverter implements TypeConverter {

	@Override
	public String format(Object object) {
		if ((Boolean) object) {
			return "true";
		} else {
			return "false";
		}
	}
	
	@Override
	public Object parse(String text, Class<?> klass) {
		return new Boolean(text.equals("true"));
	}

	@Override
	public Object defaultValue() {
		return Boolean.FALSE;
	}

}
