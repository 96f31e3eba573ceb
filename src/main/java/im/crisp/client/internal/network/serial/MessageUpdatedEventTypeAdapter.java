/*
 * Turns a message-update payload into a MessageUpdatedEvent. It finds the cached message with the
 * payload's fingerprint, reads the new content in the shape that message's cached type requires,
 * and pairs the fingerprint with that content. An unknown fingerprint, a type with no content
 * class, content of the wrong shape or a caught parse error each yield null instead of an
 * exception, so callers must expect a null event.
 */
package im.crisp.client.internal.network.serial;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.content.Content;
import im.crisp.client.internal.data.content.TextContent;
import im.crisp.client.internal.network.events.inbound.MessageUpdatedEvent;

import java.lang.reflect.Type;

/**
 * The implementation of {@link JsonDeserializer} for {@link MessageUpdatedEvent} objects.
 * It parses the object's JSON representation to create a new instance.
 *
 * @see MessageTypeAdapter
 */
public final class MessageUpdatedEventTypeAdapter implements JsonDeserializer<MessageUpdatedEvent> {
  @Override
  public MessageUpdatedEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    try {
      JsonObject object = json.getAsJsonObject();

      // Required property
      long fingerprint = object.getAsJsonPrimitive("fingerprint").getAsLong();
      // Required property
      ChatMessage message = DataCache.getInstance().getMessage(fingerprint);
      if (message == null) {
        Log.e("Crisp", "message:updated: message with fingerprint " + fingerprint + " not found, ignoring...");
        return null;
      }
      // The type comes from the cached message, not from the payload, so an update is read as the
      // same kind of content the message already had.
      ChatMessage.Type type = message.getType();

      // A type missing from TYPE_TO_CLASS has no Content class to deserialize into, so the update
      // is logged and dropped.
      Class<? extends Content> contentClass = ChatMessage.Type.TYPE_TO_CLASS.get(type);
      if (contentClass == null) {
        Log.e("Crisp",
            "message:updated: type field - expected one of [text, file, animation, audio, picker, field, carousel] found "
            + type + ", ignoring...");
        return null;
      }

      // Required property
      Content content = null;

      JsonElement contentElement = object.get("content");

      // TEXT content is a plain string, other types are JSON objects
      if (type == ChatMessage.Type.TEXT) {
        // For example, "content": "hi" becomes TextContent("hi"), while a number or an object here
        // returns null without logging.
        if (!contentElement.isJsonPrimitive() || !contentElement.getAsJsonPrimitive().isString()) {
          // Fail if content is invalid for message type TEXT
          return null;
        }

        String textContent = contentElement.getAsString();
        content = new TextContent(textContent);
      } else {
        // Content that is not an object makes getAsJsonObject throw IllegalStateException, which
        // the catch below logs and turns into null.
        content = context.deserialize(contentElement.getAsJsonObject(), contentClass);
      }

      return content != null
          ? new MessageUpdatedEvent(
          fingerprint,
          content
      )
          : null;
    } catch (ClassCastException | IllegalArgumentException | IllegalStateException | JsonParseException err) {
      // The exception message can be null, so a generic text is logged in its place.
      String errMsg = err.getLocalizedMessage();
      Log.e("Crisp",
          "message:updated: " + json + "\n" + (errMsg != null ? errMsg : "Error while parsing message") + " ignoring...");
      return null;
    }

  }
}
