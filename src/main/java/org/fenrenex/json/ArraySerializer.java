/*
 * Writes arrays as JSON arrays under a field key and reads them back into arrays of the matching
 * component class. Each element is handled by its own form: a scalar converter formats it when one
 * fits the component type, an array element recurses, and anything else becomes a full object
 * through the shared JsonSerializer. Reading picks the same three routes from the JSON type of
 * each element.
 */
package org.fenrenex.json;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArraySerializer implements FieldSerializer {

  private final JsonSerializer serializer;

  public ArraySerializer(JsonSerializer serializer) {
    super();
    this.serializer = serializer;
  }

  @Override
  public void write(JSONObject json, String key, Class<?> valueClass, Type genericType,
      Object value) throws JSONException {
    Class<?> componentType = value.getClass().getComponentType();
    // The runtime component class is recorded under key@c only when the declared class cannot
    // supply it, e.g. an Integer[] held in an Object or Number[] field. It is written with
    // Class.getName, so no package prefix is stripped.
    if (!valueClass.isArray() || valueClass.getComponentType() != componentType) {
      json.put(key + "@c", componentType.getName());
    }
    json.put(key, toJsonArray(value, componentType(value, genericType)));
  }

  private Type componentType(Object value, Type genericType) {
    return genericType instanceof GenericArrayType ? ((GenericArrayType) genericType)
        .getGenericComponentType() : value.getClass().getComponentType();
  }

  private JSONArray toJsonArray(Object value, Type genericType) throws JSONException {
    JSONArray array = new JSONArray();
    int length = Array.getLength(value);
    for (int i = 0; i < length; i++) {
      Object elem = Array.get(value, i);
      if (elem == null) {
        array.put(JSONObject.NULL);
      } else if (elem.getClass().isArray()) {
        array.put(toJsonArray(elem, componentType(elem, genericType)));
      } else {
        // The converter is chosen by the array's runtime component class, not the element's. In an
        // Object[], a String finds no Object converter and is written as an object with @c. In an
        // int[], the boxed Integer matches int and is formatted by the int converter.
        Class<? extends Object> elemClass = value.getClass().getComponentType();
        TypeConverter converter = serializer.converterFor(elemClass);
        if (converter != null && serializer.isPrimitiveCompatible(elem.getClass(), elemClass)) {
          array.put(converter.format(elem));
        } else {
          array.put(serializer.toJsonObject(elem, elemClass));
        }
      }
    }
    return array;
  }

  @Override
  public Object read(JSONObject json, String key, Class<?> valueClass, Type genericType)
      throws JSONException {
    try {
      String componentClassKey = key + "@c";
      Class<?> componentClass;
      if (json.has(componentClassKey)) {
        String componentClassName = json.getString(componentClassKey);
        componentClass = serializer.classForName(componentClassName);
      } else {
        // Without key@c, a declared class that is not an array yields an Object[].
        componentClass = valueClass.isArray() ? valueClass.getComponentType() : Object.class;
      }

      Object arrayValue = json.get(key);
      if (arrayValue == JSONObject.NULL) {
        return null;
      }

      return fromJsonArray((JSONArray) arrayValue, componentClass);

    } catch (ClassNotFoundException e) {
      throw new JSONException(e);
    }
  }

  private Object fromJsonArray(JSONArray array, Class<?> componentType) throws JSONException {
    int length = array.length();
    Object value = Array.newInstance(componentType, length);
    for (int i = 0; i < length; i++) {
      Object elem = array.get(i);
      // A JSON null in a primitive array makes Array.set throw IllegalArgumentException, since
      // null cannot be stored in a primitive slot.
      Array.set(value, i,
          (elem == JSONObject.NULL) ? null
              : (elem instanceof String) ? serializer.converterFor(componentType).parse(
                  (String) elem, componentType) : (elem instanceof JSONArray) ? fromJsonArray(
                  (JSONArray) elem, componentType.getComponentType()) : serializer.fromJsonObject(
                  (JSONObject) elem, componentType));
    }
    return value;
  }

}
