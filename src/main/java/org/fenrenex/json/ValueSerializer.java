/*
 * Stores a scalar as its converter's string under a "value" key of the object's JSON, beside any
 * @c or @v the caller adds. On read, it parses that string back for the class being read.
 */
package org.fenrenex.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueSerializer implements ObjectSerializer {

  private final TypeConverter converter;

  public ValueSerializer(TypeConverter converter) {
    super();
    this.converter = converter;
  }

  @Override
  public void write(Object value, JSONObject json) throws JSONException {
    json.put("value", converter.format(value));
  }

  @Override
  public Object read(JSONObject json, Class<?> valueClass) throws JSONException {
    String scalarRep = json.getString("value");
    return converter.parse(scalarRep, valueClass);
  }

}
