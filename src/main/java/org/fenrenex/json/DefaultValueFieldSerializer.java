/*
 * Handles a scalar field through one converter. It leaves the field out of the JSON when the value
 * equals the converter's default, and supplies that default when the field is absent.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultValueFieldSerializer implements FieldSerializer {
  
  private final TypeConverter converter;

  public DefaultValueFieldSerializer(TypeConverter converter) {
    super();
    this.converter = converter;
  }

  @Override
  public void write(JSONObject json, String key, Class<?> valueClass, Type genericType,
      Object value) throws JSONException {
    Object defaultValue = converter.defaultValue();
    // A null default means every value is written, since there is nothing to compare against.
    if (defaultValue == null || !defaultValue.equals(value)) {
      json.put(key, converter.format(value));
    }
  }

  @Override
  public Object read(JSONObject json, String key, Class<?> valueClass, Type genericType)
      throws JSONException {
    if (!json.has(key)) {
      Object defaultValue = converter.defaultValue();
      if (defaultValue == null) {
        throw new JSONException("Missing field '" + key + "' and no default value for "
            + valueClass);
      }
      return defaultValue;
    }
    
    Object value= json.get(key);
    if (value == JSONObject.NULL) {
      return null;
    }        
    // Present values must be JSON strings, the form that format produces on write.
    return converter.parse((String) value, valueClass);
  }

}
