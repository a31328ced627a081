/*
 * Stores a nested object field as a JSON object under the field's name and reads it back, passing
 * the field's declared class to the shared JsonSerializer in both directions. A missing key or a
 * JSON null both read as null.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectFieldHandler implements FieldSerializer {

	private final JsonSerializer serializer;

	public ObjectFieldHandler(JsonSerializer jsonSerializer) {
		this.serializer = jsonSerializer;
	}

	@Override
	public void write(JSONObject json, String fieldName, Class<?> klass,
			Type fieldType, Object value) throws JSONException {
		json.put(fieldName, serializer.toJsonObject(value, klass));
	}

	@Override
	public Object read(JSONObject json, String fieldName, Class<?> klass,
			Type fieldType) throws JSONException {
		if (json.has(fieldName)) {
			Object object = json.get(fieldName);
			if (object == JSONObject.NULL) {
				return null;
			} else {
				// Any other value is cast to JSONObject, so a non-object value here raises
				// ClassCastException.
				return serializer.fromJsonObject((JSONObject) object, klass);
			}
		} else {
			return null;
		}
	}

}
