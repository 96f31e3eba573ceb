package im.crisp.client.internal.network.serial;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Participant;
import im.crisp.client.internal.data.Preview;
import im.crisp.client.internal.data.content.Content;
import im.crisp.client.internal.data.content.TextContent;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * The implementation of {@link JsonDeserializer} for {@link ChatMessage} objects. It parses the
 * object's JSON representation to create a new instance.
 *
 * @param <T> object type this deserializer will deserialize
 */
abstract class MessageTypeAdapter<T> implements JsonDeserializer<T> {

  /**
   * Event name
   */
  protected String eventName;

  /**
   * Returns null instead of throwing for any malformed message, so one bad entry is logged and
   * dropped without failing the enclosing payload. Subclasses only supply instantiate; all field
   * parsing lives here.
   */
  @Override
  public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    try {
      // Throws IllegalStateException when the payload is not an object, which the catch below
      // turns into a logged null.
      JsonObject object = json.getAsJsonObject();

      // Required property
      long fingerprint = object.getAsJsonPrimitive("fingerprint").getAsLong();
      // Required property
      ChatMessage.From from = context.deserialize(object.getAsJsonPrimitive("from"), ChatMessage.From.class);
      // Optional property
      boolean isMe = object.has("is_me") && object.getAsJsonPrimitive("is_me").getAsBoolean();
      // Required property
      ChatMessage.Origin origin = context.deserialize(object.getAsJsonPrimitive("origin"), ChatMessage.Origin.class);
      // Optional property
      List<Preview> preview = object.has("preview") && !object.get("preview").isJsonNull()
          ? context.deserialize(object.getAsJsonArray("preview"), ChatMessage.PREVIEW_LIST_TYPE)
          : null;
      // Optional property
      boolean isRead = object.has("read") && object.getAsJsonPrimitive("read").getAsBoolean();
      // Required property
      Date timestamp = context.deserialize(object.getAsJsonPrimitive("timestamp"), Date.class);
      // Optional property
      Participant participant = context.deserialize(object.getAsJsonObject("user"), Participant.class);
      // Optional property
      boolean isRemoved = object.has("removed") && object.getAsJsonPrimitive("removed").getAsBoolean();
      // Required property
      ChatMessage.Type type = context.deserialize(object.getAsJsonPrimitive("type"), ChatMessage.Type.class);

      // A type with no registered content class cannot be built, so the message is skipped rather
      // than given untyped content.
      Class<? extends Content> contentClass = ChatMessage.Type.TYPE_TO_CLASS.get(type);
      if (contentClass == null) {
        Log.e("Crisp", eventName
            + ": type field - expected one of [text, file, animation, audio, picker, field, carousel] found "
            + type + ", ignoring...");
        return null;
      }

      // Required property
      Content content = null;

      // A missing "content" gives null here; the dereference below then throws
      // NullPointerException, which is not among the caught exceptions.
      JsonElement contentElement = object.get("content");
      // TEXT content is a plain string, other types are JSON objects
      if (type == ChatMessage.Type.TEXT) {
        // A TEXT message whose content is a number, boolean, object or array is dropped without
        // logging.
        if (!contentElement.isJsonPrimitive() || !contentElement.getAsJsonPrimitive().isString()) {
          // Fail if content is invalid for message type TEXT
          return null;
        }

        String textContent = contentElement.getAsString();
        content = new TextContent(textContent);
      } else {
        // Non-TEXT content must be a JSON object; a string or array throws IllegalStateException
        // and is caught below.
        content = context.deserialize(contentElement.getAsJsonObject(), contentClass);
      }

      // A content deserializer may itself return null, and that also drops the message.
      return content != null
          ? instantiate(
          content,
          fingerprint,
          from,
          isMe,
          origin,
          preview,
          timestamp,
          type,
          isRead,
          participant,
          isRemoved
      )
          : null;
    } catch (ClassCastException | IllegalArgumentException | IllegalStateException | JsonParseException err) {
      // Some exceptions carry no message, hence the generic fallback text.
      String errMsg = err.getLocalizedMessage();
      Log.e("Crisp",
          eventName + ": " + json + "\n" + (errMsg != null ? errMsg : "Error while parsing message") + " ignoring...");
      return null;
    }
  }

  /**
   * Instantiates an object with provided data.
   *
   * @param content      message's content
   * @param fingerprint  message's fingerprint
   * @param from         message's from
   * @param isMe         true if this message was sent by this user
   * @param origin       message's origin
   * @param preview      message's preview
   * @param timestamp    message's timestamp
   * @param type         message's type
   * @param isAcked      message's read status
   * @param user         message's participant
   * @param removed      true if the message has been removed
   * @return a new instance of the provided type T.
   */
  protected abstract T instantiate(
      Content content,
      long fingerprint,
      ChatMessage.From from,
      boolean isMe,
      ChatMessage.Origin origin,
      List<Preview> preview,
      Date timestamp,
      ChatMessage.Type type,
      boolean isAcked,
      Participant user,
      boolean removed);

}
