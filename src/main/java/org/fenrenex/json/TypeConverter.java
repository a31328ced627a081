/*
 * Converts scalar values to and from strings; a null defaultValue means there is no default.
 */
package org.fenrenex.json;

import org.json.JSONException;

public interface TypeConverter {
  public Object defaultValue();
  
  public Object parse(String text, Class<?> cls) throws JSONException;
  
  public String format(Object value) throws JSONException;
  
}
