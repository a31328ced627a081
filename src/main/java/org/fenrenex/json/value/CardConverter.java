/*
 * Converts a Card to text with its toString and back with Card.parse, so the two must stay
 * inverses for values to round-trip. The default value is null.
 */
package org.fenrenex.json.value;

import org.fenrenex.card.Card;
import org.fenrenex.json.TypeConverter;
import org.json.JSONException;

public class CardConverter implements TypeConverter {

	@Override
	public String format(Object object) throws JSONException {
		return ((Card) object).toString();
	}

	@Override
	public Object parse(String text, Class<?> klass) throws JSONException {
		return Card.parse(text);
	}

	@Override
	public Object defaultValue() {
		return null;
	}

}
