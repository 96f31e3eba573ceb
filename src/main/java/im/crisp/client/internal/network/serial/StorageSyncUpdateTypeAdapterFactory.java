/*
 * Gson adapter hook for outbound storage sync events. For message-type events, it flattens each
 * text message's content object into its plain text string before the JSON is written; reading
 * changes nothing.
 */
package im.crisp.client.internal.network.serial;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.network.events.outbound.StorageSyncUpdateEvent;

public final class StorageSyncUpdateTypeAdapterFactory extends CrispTypeAdapterFactory<StorageSyncUpdateEvent> {

    StorageSyncUpdateTypeAdapterFactory() {
        super(StorageSyncUpdateEvent.class);
    }

    @Override
    protected void beforeWrite(StorageSyncUpdateEvent eventPayload, JsonElement json) {
        if (eventPayload.getType() == StorageSyncUpdateEvent.Type.MESSAGE) {
            // Expects the serialized event to be an object whose data member is an array of
            // message objects; non-text messages are left as they are.
            final JsonArray messagesWrapper = json.getAsJsonObject().getAsJsonArray("data");
            final int messagesCount = messagesWrapper.size();
            for (int messageIndex = 0; messageIndex < messagesCount; ++messageIndex) {
                // Extract chat message
                final JsonObject message = messagesWrapper.get(messageIndex).getAsJsonObject();
                // Cast text content
                if (message.get("type").getAsString().equals(ChatMessage.Type.TEXT.getKey())) {
                    // A text message whose content is {"text":"hello"} ends up with content
                    // "hello"; each message needs a type, and text messages need a content object
                    // with a text member.
                    final String stringContent = message.get("content")
                            .getAsJsonObject()
                            .get("text")
                            .getAsString();
                    // addProperty replaces the existing content member in place.
                    message.addProperty("content", stringContent);
                }
            }
        }
    }

    /**
     * Reading makes no changes to the payload.
     */
    @Override
    protected void afterRead(JsonElement json, StorageSyncUpdateEvent eventPayload) {

    }
}
