package im.crisp.client.internal.network.serial;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.content.TextContent;
import im.crisp.client.internal.network.events.outbound.SendMessageEvent;

/**
 * The specific implementation of {@link CrispTypeAdapterFactory} for {@link SendMessageEvent} to
 * customize the serialization of `content` field for {@link TextContent} message types.
 */
public final class SendMessageEventTypeAdapterFactory extends CrispTypeAdapterFactory<SendMessageEvent> {
  SendMessageEventTypeAdapterFactory() {
    super(SendMessageEvent.class);
  }

  /**
   * Default serialization would write TextContent as an object; the wire format wants TEXT content
   * as a bare string, matching what the inbound adapters read.
   */
  @Override
  protected void beforeWrite(SendMessageEvent event, JsonElement target) {
    // Assumes a TEXT event always holds TextContent; any other content class throws
    // ClassCastException here.
    if (event.getType() == ChatMessage.Type.TEXT)
      target
          .getAsJsonObject()
          .add("content", new JsonPrimitive(((TextContent) event.getContent()).getText()));
  }

  @Override
  protected void afterRead(JsonElement source, SendMessageEvent event) {
    return;
  }
}
