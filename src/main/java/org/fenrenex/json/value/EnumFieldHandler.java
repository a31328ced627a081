/*
 * Stores an enum field as its constant name under the field's key. When the field is declared as
 * Enum itself, the concrete enum class name goes under a companion key, "@c-" plus the field name.
 * Read uses that companion key to learn which enum the name belongs to.
 */
package org.fenrenex.json.value;

import java.lang.reflect.Type;

import org.fenrenex.json.FieldSerializer;
import org.fenrenex.json.JsonSerializer;
import org.json.JSONException;
import org.json.JSONObject;

public class EnumFieldHandler implements FieldSerializer {

	private final JsonSerializer serializer;

	public EnumFieldHandler(JsonSerializer jsonSerializer) {
		this.serializer = jsonSerializer;
	}

	@Override
	public void write(JSONObject json, String fieldName, Class<?> klass,
			Type fieldType, Object value) throws JSONException {
		if (klass == Enum.class) {
			json.put("@c-" + fieldName, serializer.typeName(value.getClass()));
		}
		json.put(fieldName, ((Enum<?>) value).name());
	}

	@Override
	public Object read(JSONObject json, String fieldName, Class<?> klass,
			Type fieldType) throws JSONException {
		// json.get throws JSONException when the key is missing, whereas ObjectFieldHandler
		// returns null in that case.
		Object value = json.get(fieldName);
		if (value == JSONObject.NULL) {
			return null;
		}
		if (json.has("@c-" + fieldName)) {
			String enumClass = json.getString("@c-" + fieldName);
			if (enumClass != null) {
				try {
					klass = Class.forName(enumClass);
				} catch (ClassNotFoundException e) {
					throw new JSONException(e);
				}
			}
		}
		// Enum.valueOf throws IllegalArgumentException if the name is not a constant of klass.
		return Enum.valueOf((Class) klass, (String) value);
	}

}
