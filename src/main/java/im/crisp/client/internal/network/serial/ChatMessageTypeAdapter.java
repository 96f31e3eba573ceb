/*
 * Deserializes a ChatMessage in two stages. The shared MessageTypeAdapter parsing first builds the
 * message from its common fields through instantiate. This class then reads optional transient
 * fields (send timestamp, delivery, streak and read-mark flags) from the same JSON object. A
 * failure in the second stage is logged as a warning, and the message is still returned.
 */
package im.crisp.client.internal.network.serial;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Participant;
import im.crisp.client.internal.data.Preview;
import im.crisp.client.internal.data.content.Content;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public final class ChatMessageTypeAdapter extends MessageTypeAdapter<ChatMessage> {

    {
        // Names this message kind in log output, including the warning logged below.
        eventName = "ChatMessage";
    }

    @Override
    public ChatMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {

        // Parse common fields
        ChatMessage message = super.deserialize(json, typeOfT, context);

        // A null result from the common parsing is returned unchanged, and the transient fields
        // are skipped.
        if (message != null) {
            // Attempt to parse transient fields
            try {
                // Throws IllegalStateException when the JSON is not an object; the catch below
                // turns that into a warning.
                JsonObject jsonObject = json.getAsJsonObject();

                JsonElement jsonSendTimestamp = jsonObject.has(ChatMessage.TRANSIENT_SENDTIMESTAMP_FIELD)
                    ? jsonObject.get(ChatMessage.TRANSIENT_SENDTIMESTAMP_FIELD)
                    : null;
                // A missing or JSON-null send timestamp leaves this null. Otherwise the value is
                // parsed by whatever Date adapter the context holds.
                Date sendTimestamp = (jsonSendTimestamp != null && !jsonSendTimestamp.isJsonNull())
                    ? context.deserialize(jsonSendTimestamp.getAsJsonPrimitive(), Date.class)
                    : null;

                // Each flag is false when its field is absent, and a present primitive is read
                // with JsonPrimitive's boolean rules.
                boolean isDelivering = jsonObject.has(ChatMessage.TRANSIENT_DELIVERING_FIELD) && jsonObject.getAsJsonPrimitive(ChatMessage.TRANSIENT_DELIVERING_FIELD).getAsBoolean();
                boolean isDeliveryFailed = jsonObject.has(ChatMessage.TRANSIENT_DELIVERYFAILED_FIELD) && jsonObject.getAsJsonPrimitive(ChatMessage.TRANSIENT_DELIVERYFAILED_FIELD).getAsBoolean();

                boolean isFirstMessageStreak = jsonObject.has(ChatMessage.TRANSIENT_ISFIRSTMESSAGESTREAK_FIELD) && jsonObject.getAsJsonPrimitive(ChatMessage.TRANSIENT_ISFIRSTMESSAGESTREAK_FIELD).getAsBoolean();
                boolean isLastMessageStreak = jsonObject.has(ChatMessage.TRANSIENT_ISLASTMESSAGESTREAK_FIELD) && jsonObject.getAsJsonPrimitive(ChatMessage.TRANSIENT_ISLASTMESSAGESTREAK_FIELD).getAsBoolean();

                boolean isDisplayReadMark = jsonObject.has(ChatMessage.TRANSIENT_DISPLAYREADMARK_FIELD) && jsonObject.getAsJsonPrimitive(ChatMessage.TRANSIENT_DISPLAYREADMARK_FIELD).getAsBoolean();

                // Every value is read before any setter runs, so a parse failure leaves none of
                // them applied. Without a send timestamp the message timestamp is reused: an
                // object lacking that field gets a sendTimestamp equal to getTimestamp().
                message.setSendTimestamp(sendTimestamp != null ? sendTimestamp : message.getTimestamp());
                message.setDelivering(isDelivering);
                message.setDeliveryFailed(isDeliveryFailed);
                message.setFirstMessageStreak(isFirstMessageStreak);
                message.setLastMessageStreak(isLastMessageStreak);
                message.setDisplayReadMark(isDisplayReadMark);

            } catch (IllegalStateException | JsonParseException e) {
                // Transient fields are optional: log and keep the parsed message
                String exceptionMessage = e.getLocalizedMessage();
                Log.w("Crisp", eventName + ": " + json + "\n"
                    + (exceptionMessage == null ? "Error while parsing transient fields of message" : exceptionMessage)
                    + " ignoring...");
            }
        }

        return message;
    }

    @NonNull
    @Override
    protected ChatMessage instantiate(@NonNull Content content, long timestamp, @NonNull ChatMessage.From from, boolean read, @Nullable ChatMessage.Origin origin, @Nullable List<Preview> previews, @Nullable Date updated, @NonNull ChatMessage.Type type, boolean mine, @Nullable Participant participant, boolean accepted) {
        // Passes every parsed field, including accepted, to the ChatMessage constructor.
        return new ChatMessage(content, timestamp, from, read, origin, previews, updated, type, mine, participant, accepted);
    }

}
