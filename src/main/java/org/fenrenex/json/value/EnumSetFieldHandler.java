/*
 * Writes an EnumSet as two keys: "@ec-" plus the field name holds the enum's class name, and the
 * field name holds the bit mask. Read loads the class by that name, then rebuilds the set from the
 * mask bit by bit.
 */
package org.fenrenex.json.value;

import java.lang.reflect.Type;
import java.util.EnumSet;

import org.fenrenex.json.FieldSerializer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json serialization for an EnumSet. The set is serialized into a single
 * long bit mask (so the enums in the set must have ordinal < 64).
 */
public class EnumSetFieldHandler implements FieldSerializer {

	@Override
	public void write(JSONObject json, String fieldName, Class<?> klass,
			Type fieldType, Object value) throws JSONException {
		EnumSet<?> enumSet = (EnumSet<?>) value;
		Enum<?> firstElement;
		// An empty set has no element to take the class from, so the first element of its
		// complement (all constants) is used. An enum with no constants would make next() throw
		// here.
		if (enumSet.isEmpty()) {
			firstElement = EnumSet.complementOf(enumSet).iterator().next();
		} else {
			firstElement = enumSet.iterator().next();
		}
		// getDeclaringClass is used rather than getClass, so constants with their own bodies still
		// name the enum type itself.
		Class<?> enumClass = firstElement.getDeclaringClass();
		json.put("@ec-" + fieldName, enumClass.getName());
		long result = 0;
		for (Enum e : enumSet) {
			if (e.ordinal() >= 64) {
				throw new RuntimeException(
						"cannot serialize enum with ordinal >= 64: " + e);
			}
			// For example, a set holding ordinals 0 and 3 gives 1 | 8 = 9.
			result |= (1L << e.ordinal());
		}
		json.put(fieldName, result);
	}

	@Override
	public Object read(JSONObject json, String fieldName, Class<?> klass,
			Type fieldType) throws JSONException {
		// isNull is true both for a missing key and for JSON null.
		if (json.isNull(fieldName)) {
			return null;
		}
		long value = json.getLong(fieldName);
		try {
			Class enumClass = Class.forName(json.getString("@ec-" + fieldName));
			EnumSet enumSet = EnumSet.noneOf(enumClass);
			Object[] values = enumClass.getEnumConstants();
			int i = 0;
			// Walks the mask from bit 0 upward, adding constant i whenever bit i is set; a mask of
			// 9 yields the constants with ordinals 0 and 3.
			while (value != 0) {
				if ((value & 1) == 1) {
					enumSet.add(values[i]);
				}
				value = value >> 1;
				i++;
			}
			return enumSet;
		} catch (ClassNotFoundException e) {
			throw new JSONException(e);
		}
	}

}
