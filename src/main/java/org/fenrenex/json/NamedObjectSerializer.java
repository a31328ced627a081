/*
 * Adapts a FieldSerializer to the ObjectSerializer interface by storing the value under one fixed
 * key of the object's own JSON. It passes the runtime class and no generic type, so the field
 * serializer never learns element types.
 */
package org.fenrenex.json;

import org.json.JSONException;
import org.json.JSONObject;

public class NamedObjectSerializer implements ObjectSerializer {
  private final FieldSerializer fieldSerializer;  
  private final String key;
  
  
  public NamedObjectSerializer(FieldSerializer fieldSerializer, String key) {
    super();
    this.fieldSerializer = fieldSerializer;
    this.key = key;
  }

  @Override
  public void write(Object value, JSONObject json) throws JSONException {
    Class<?> valueClass = value.getClass();
    fieldSerializer.write(json, key, valueClass, null, value);
  }

  @Override
  public Object read(JSONObject json, Class<?> valueClass) throws JSONException {
    return fieldSerializer.read(json, key, valueClass, null);
  }

}
