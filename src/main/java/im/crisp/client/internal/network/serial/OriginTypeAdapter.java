package im.crisp.client.internal.network.serial;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.data.ChatMessage;

import java.lang.reflect.Type;

/**
 * The implementation of {@link JsonSerializer} and {@link JsonDeserializer} for {@link ChatMessage.Origin}
 * objects. It parses the object's string value to create a new instance.
 *
 * @see ChatMessage.Origin
 */
public class OriginTypeAdapter implements JsonSerializer<ChatMessage.Origin>, JsonDeserializer<ChatMessage.Origin> {
  /**
   * Any string value is accepted as it stands; a non-primitive throws from getAsString.
   */
  @Override
  public ChatMessage.Origin deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    return new ChatMessage.Origin(json.getAsString());
  }

  /**
   * Writes the same single string the deserializer reads, so the value round-trips.
   */
  @Override
  public JsonElement serialize(ChatMessage.Origin src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(src.getValue());
  }
}
