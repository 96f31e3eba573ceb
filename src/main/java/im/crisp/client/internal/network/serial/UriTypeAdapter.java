package im.crisp.client.internal.network.serial;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * The implementation of {@link JsonSerializer} and {@link JsonDeserializer} for {@link Uri}
 * objects. It parses the object's string value to create a new instance.
 */
public final class UriTypeAdapter implements JsonSerializer<Uri>, JsonDeserializer<Uri> {

  /**
   * Uri.parse does no validation, so any string becomes a Uri; a non-primitive throws from
   * getAsString.
   */
  @Override
  public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    return Uri.parse(json.getAsString());
  }

  /**
   * The string form round-trips through Uri.parse in the deserializer.
   */
  @Override
  public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(src.toString());
  }
}
