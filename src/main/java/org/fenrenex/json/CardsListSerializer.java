/*
 * Stores a Cards list as the single string from its toString instead of a JSON array, and rebuilds
 * it through the Cards string constructor. Other values fall back to ListSerializer's array
 * handling.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;
import java.util.List;

import org.fenrenex.card.Cards;
import org.json.JSONException;

public class CardsListSerializer extends ListSerializer {

  public CardsListSerializer(JsonSerializer serializer) {
    super(serializer);
  }

  @Override
  protected Object serializeList(List<?> list, Type type) throws JSONException {
    Cards cards = (Cards) list;
    return cards.toString();
  }

  @Override
  protected void fillList(Object value, List list, Type type) throws JSONException {
    if (value instanceof String && list instanceof Cards) {
      list.addAll(new Cards((String) value));
    } else {
      super.fillList(value, list, type);
    }
  }

}
