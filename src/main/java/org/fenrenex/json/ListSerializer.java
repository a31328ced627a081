/*
 * Writes a List under a field name as a JSON array and reads it back into a new list instance,
 * taking element handling from the field's generic type. A sibling key, fieldName-class, records
 * any list class other than ArrayList. Subclasses override serializeList and fillList to change
 * the array form while keeping that key handling.
 */
package org.fenrenex.json;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes a List field as a JSON array of either converted scalar values or objects.
 */
public class ListSerializer implements FieldSerializer {

  private final JsonSerializer serializer;

  public ListSerializer(JsonSerializer serializer) {
    this.serializer = serializer;
  }

  @Override
  public void write(JSONObject json, String fieldName, Class<?> valueClass, Type genericType,
      Object value) throws JSONException {

    Class<?> listClass = value.getClass();
    // Uses typeName, so the package prefix is stripped and restrictSerialize applies to the list
    // class.
    if (listClass != ArrayList.class) {
      json.put(fieldName + "-class", serializer.typeName(listClass));
    }

    json.put(fieldName, serializeList((List<?>) value, genericType));
  }

  protected Object serializeList(List<?> list, Type genericType) throws JSONException {
    // With List<String>, every non-null element is formatted by the String converter. With
    // List<Foo> and no converter, elements become objects whose @c is left out when their class is
    // exactly Foo. Raw, wildcard or missing generic types give no element class, so every element
    // carries @c. Top-level lists reached through NamedObjectSerializer always take this last
    // path.
    Class<?> elemClass = elementClass(genericType);
    TypeConverter converter;
    if (elemClass != null) {
      converter = serializer.converterFor(elemClass);
    } else {
      converter = null;
    }
    JSONArray array = new JSONArray();
    for (Object elem : list) {
      if (elem == null) {
        array.put(JSONObject.NULL);
      } else if (converter != null) {
        array.put(converter.format(elem));
      } else {
        JSONObject elemJson = serializer.toJsonObject(elem, elemClass);
        array.put(elemJson);
      }
    }
    return array;    
  }

  protected void fillList(Object arrayValue, List list, Type genericType) throws JSONException {
    Class<?> elemClass = elementClass(genericType);
    TypeConverter converter;
    if (elemClass != null) {
      converter = serializer.converterFor(elemClass);
    } else {
      converter = null;
    }
    JSONArray array = (JSONArray) arrayValue;
    int len = array.length();

    for (int i = 0; i < len; i++) {
      Object elemJson = array.get(i);
      // Each element must be a JSON null, a value whose toString the converter parses, or a
      // JSONObject.
      list.add((elemJson == JSONObject.NULL) ? null
          : (converter != null) ? converter.parse(elemJson.toString(), elemClass) :

          serializer.fromJsonObject((JSONObject) elemJson, elemClass));
    }
  }

  private Class elementClass(Type genericType) {
    if (genericType != null && genericType instanceof ParameterizedType) {
      Type[] argTypes = ((ParameterizedType) genericType).getActualTypeArguments();
      if (argTypes.length == 1 && argTypes[0] instanceof Class) {
        return (Class) argTypes[0];
      }
    }
    return null;
  }

  @Override
  public Object read(JSONObject json, String fieldName, Class<?> valueClass, Type genericType)
      throws JSONException {
    try {
      // A missing field reads as null here, whereas the array and map serializers call json.get
      // directly.
      if (!json.has(fieldName)) {
        return null;
      }
      Object arrayValue = json.get(fieldName);
      if (arrayValue == JSONObject.NULL) {
        return null;
      }
      
      
      Class<?> listClass = valueClass; 

      String classKey = fieldName + "-class";
      if (json.has(classKey)) {
        String className = json.getString(classKey);
        listClass = serializer.classForName(className);
      } else if ((valueClass.getModifiers() & Modifier.ABSTRACT) != 0) {
        // Interfaces carry the abstract modifier, so a declared List becomes an ArrayList. The
        // chosen class needs an accessible no-argument constructor for newInstance.
        listClass = ArrayList.class;
      }
      List list = (List) listClass.newInstance();
      fillList(arrayValue, list, genericType);

      return list;
    } catch (ClassNotFoundException e) {
      throw new JSONException(e);
    } catch (InstantiationException e) {
      throw new JSONException(e);
    } catch (IllegalAccessException e) {
      throw new JSONException(e);
    }

  }

}
