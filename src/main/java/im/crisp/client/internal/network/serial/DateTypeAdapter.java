/*
 * Converts between Date and a JSON number of epoch milliseconds for Gson, which uses it only once
 * it is registered for Date.
 */
package im.crisp.client.internal.network.serial;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * The implementation of {@link JsonSerializer} and {@link JsonDeserializer} for {@link Date}
 * objects, written and read as milliseconds since the epoch.
 */
public final class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

  /**
   * A value that is not a number throws from getAsLong.
   */
  @Override
  public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // For example, 1000 gives a Date one second after the epoch. A string of digits is also
    // accepted, because getAsLong parses string primitives.
    return new Date(json.getAsLong());
  }

  /**
   * Writes the same number the deserializer reads, so the value round-trips.
   */
  @Override
  public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
    // Date holds whole milliseconds, so writing getTime loses nothing.
    return new JsonPrimitive(src.getTime());
  }
}
