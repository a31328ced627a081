package org.fenrenex.json;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes the value of a single named field of a JSON object.
 */
public interface FieldSerializer {
  /**
   * Writes value into json under key. valueClass is the declared class, and genericType may be
   * null.
   */
  public void write(JSONObject json, String key, Class<?> valueClass, Type genericType,
      Object value) throws JSONException;
  
  /**
   * Reads the value under key back; it needs the same declared class and generic type that were
   * used to write it.
   */
  public Object read(JSONObject json, String key, Class<?> valueClass, Type genericType) throws JSONException;  
}
