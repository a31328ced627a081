package org.fenrenex.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes an object into a JSON object and reads it back.
 */
public interface ObjectSerializer {
  
  public void write(Object object, JSONObject json) throws JSONException;
  
  public Object read(JSONObject json, Class<?> valueClass) throws JSONException;
  
}
