/*
 * Writes and reads an object by reflection over its instance fields. The non-static,
 * non-transient, non-synthetic fields of the class and all its superclasses are gathered once per
 * class and cached. Each field is then handed to the field serializer that the shared
 * JsonSerializer picks for the field's declared type. Reading builds the object with its
 * no-argument constructor and then sets every cached field from the JSON.
 */
package org.fenrenex.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReflectiveSerializer implements ObjectSerializer {

	private final JsonSerializer serializer;

	/**
	 * Keyed by class identity, filled lazily by getSerializableFields and never cleared; it is a
	 * plain IdentityHashMap with no locking of its own.
	 */
	private final Map<Class<?>, List<Field>> fieldCache;

	public ReflectiveSerializer(JsonSerializer serializer) {
		this.serializer = serializer;
		fieldCache = new IdentityHashMap<Class<?>, List<Field>>();
	}

	@Override
	public void write(Object object, JSONObject jsonObject) throws JSONException {
		writeFields(object, jsonObject);
	}

	/**
	 * A class's field list is built on first use: its own declared fields come first, then those
	 * of each superclass in turn.
	 */
	private List<Field> getSerializableFields(Class<?> klass) {
		List<Field> out = fieldCache.get(klass);
		if (out == null) {
			out = new ArrayList<>();
			collectFields(klass, out);
			fieldCache.put(klass, out);
		}
		return out;
	}

	private void writeFields(Object object, JSONObject json) throws JSONException {
		for (Field field : getSerializableFields(object.getClass())) {
			Object value;
			try {
				value = field.get(object);
			} catch (IllegalArgumentException e) {
				throw new JSONException(e);
			} catch (IllegalAccessException e) {
				throw new JSONException(e);
			}
			// Null values are written as JSONObject.NULL here, so the field serializers called
			// from this method never receive null.
			if (value == null) {
				json.put(field.getName(), JSONObject.NULL);
			} else {
				// The serializer is chosen by the declared field type, not by the value's runtime
				// class; an Object field holding a String is looked up as Object.
				Class<?> fieldClass = field.getType();
				FieldSerializer fieldSerializer = serializer.fieldSerializerFor(fieldClass);
				try {
					fieldSerializer.write(json, field.getName(), fieldClass, field.getGenericType(), value);
				} catch (SerializeOutsidePackageException e) {
					throw new JSONException("Cannot serialize outside package, object: " + object.getClass() + ", field: "
							+ field.getName() + ", type: " + field.getType());
				}
			}
		}
	}

	private void collectFields(Class<?> klass, List<Field> out) {
		// Ends the recursion: Object and interfaces contribute no fields.
		if (klass == null || klass == Object.class || klass.isInterface()) {
			return;
		}
		for (Field field : klass.getDeclaredFields()) {
			if (!field.isSynthetic()) {
				int modifiers = field.getModifiers();

				if ((modifiers & Modifier.TRANSIENT) == 0 && (modifiers & Modifier.STATIC) == 0) {
					// Lets get and set reach private and protected fields as well.
					field.setAccessible(true);
					out.add(field);
				}
			}
		}
		collectFields(klass.getSuperclass(), out);
	}

	@Override
	public Object read(JSONObject jsonObject, Class<?> klass) throws JSONException {
		try {
			// Needs an accessible no-argument constructor; failures to create the instance or
			// reach a field become JSONException.
			Object out = klass.newInstance();
			for (Field field : getSerializableFields(klass)) {
				Class<?> fieldClass = field.getType();
				// Every cached field is set, even when its key is absent, to whatever the field
				// serializer returns in that case, such as null from ObjectFieldHandler.
				field.set(out, serializer.fieldSerializerFor(fieldClass).read(jsonObject, field.getName(), fieldClass, field.getGenericType()));
			}
			return out;
		} catch (InstantiationException e) {
			throw new JSONException(e);
		} catch (IllegalAccessException e) {
			throw new JSONException(e);
		}
	}
}
