/*
 * Adjusts ChatMessage serialization through the CrispTypeAdapterFactory hooks. For text messages
 * the written content object is replaced by its plain text string, and reading keeps what the
 * delegate adapter produces.
 */
package im.crisp.client.internal.network.serial;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.content.TextContent;

public final class ChatMessageTypeAdapterFactory extends CrispTypeAdapterFactory<ChatMessage> {

    ChatMessageTypeAdapterFactory() {
        super(ChatMessage.class);
    }

    @Override
    protected void beforeWrite(ChatMessage source, JsonElement toSerialize) {
        // The cast relies on TEXT messages carrying TextContent. Other message types keep their
        // serialized content as it is.
        if (source.getType() == ChatMessage.Type.TEXT) {
            String message = ((TextContent) source.getContent()).getText();
            toSerialize.getAsJsonObject().add("content", new JsonPrimitive(message));
        }
    }

    @Override
    protected void afterRead(JsonElement toCheck, ChatMessage deserialized) {
        // No check to do
    }

}
