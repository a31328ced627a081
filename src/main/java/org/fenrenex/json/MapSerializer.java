/*
 * Writes a Map under a field name as a JSON object holding one nested object per entry, and
 * rebuilds a fresh map from it. Each entry's value is written as a full object with its type. The
 * key becomes the property name when a converter exists for its class, and is otherwise nested
 * inside the entry. read walks the properties and undoes whichever form each entry used.
 */
package org.fenrenex.json;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapSerializer implements FieldSerializer {

  private final JsonSerializer serializer;
  
  public MapSerializer(JsonSerializer serializer) {
    this.serializer = serializer;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void write(JSONObject json, String fieldName, Class<?> valueClass, Type genericType, Object value) throws JSONException {
    Class<?> mapClass = value.getClass();
    JSONObject mapObject = new JSONObject();
    // Uses Class.getName, so this name keeps any package prefix; read skips the property when it
    // walks the entries.
    if (mapClass != HashMap.class) {
      mapObject.put("@c", mapClass.getName());
    }

    Map<Object, Object> map = (Map<Object, Object>) value;

    // n counts every entry, converted or not, so indexed keys can skip numbers. With a String key
    // first and a List key second, the List entry is stored under "1".
    int n = 0;
    for (Map.Entry<Object, Object> entry : map.entrySet()) {
      Object mapKey = entry.getKey();
      // A null expected class always writes @c, which read relies on because it also passes null.
      JSONObject entryValue = serializer.toJsonObject(entry.getValue(), null);

      Class<?> keyClass = mapKey.getClass();
      TypeConverter converter = serializer.converterFor(keyClass);
      if (converter == null) {
        // keys without a converter are stored inside the entry, under its index
        entryValue.put("@key", serializer.toJsonObject(mapKey, null));
        mapObject.put(String.valueOf(n), entryValue);
      } else {
        String keyString = converter.format(mapKey);
        entryValue.put("@k", keyClass.getName());
        mapObject.put(keyString, entryValue);
      }
      
      n++;
    }

    json.put(fieldName, mapObject);    
  }

  @Override
  public Object read(JSONObject json, String fieldName, Class<?> valueClass, Type genericType) throws JSONException {
    Object mapValue = json.get(fieldName);
    if (mapValue == JSONObject.NULL) {
      return null;
    }
    JSONObject mapObject = (JSONObject) mapValue;
    
    try {
    
      Class<?> mapClass = valueClass;
      if (mapObject.has("@c")) {
        String className = mapObject.getString("@c");
        mapClass = serializer.classForName(className);
      } else if ((valueClass.getModifiers() & Modifier.ABSTRACT) != 0) {
        // Interfaces such as Map carry the abstract modifier and so become a HashMap.
        mapClass = HashMap.class;
      }
      Map map = (Map) mapClass.newInstance();
      Iterator<?> entryIterator = mapObject.keys();
      while (entryIterator.hasNext()) {
        String keyString = (String) entryIterator.next();
        if (keyString.equals("@c")) {
          continue;
        }
        JSONObject entryValue = (JSONObject) mapObject.get(keyString);
        Object value = serializer.fromJsonObject(entryValue, null);
        
        Object keyObject;
        if (entryValue.has("@key")) {
          JSONObject keyValue = entryValue.getJSONObject("@key");
          keyObject = serializer.fromJsonObject(keyValue, null);
        } else {
          // A key stored as a property name is restored through the class named in @k and that
          // class's converter.
          String keyClassName = entryValue.getString("@k");
          Class<?> keyClass = serializer.classForName(keyClassName);
          keyObject = serializer.converterFor(keyClass).parse(keyString, keyClass);
          
        }
        map.put(keyObject, value);
      }
      
      return map;
    } catch (ClassNotFoundException e) {
      throw new JSONException(e);
    } catch (InstantiationException e) {
      throw new JSONException(e);
    } catch (IllegalAccessException e) {
      throw new JSONException(e);
    }
  }
  
}
