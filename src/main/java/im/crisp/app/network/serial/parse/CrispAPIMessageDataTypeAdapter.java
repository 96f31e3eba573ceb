/*
 * Builds a message record from a JSON object and returns null, instead of throwing, whenever the
 * input is not usable. It reads the type first and derives the content from it. It then requires a
 * non-null origin channel and the core ids before collecting optional metadata. Nested values go
 * through the deserialization context, so Gson's registered adapters convert them. Any
 * IllegalStateException, JsonParseException or NullPointerException raised along the way,
 * including from those nested adapters, is caught and becomes null.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import im.crisp.app.network.serial.data.message.CrispAPIMessageChannel;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageOriginal;
import im.crisp.app.network.serial.data.message.CrispAPIMessagePreview;
import im.crisp.app.network.serial.data.message.CrispAPIMessageUser;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageNoteContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageTextContent;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public final class CrispAPIMessageDataTypeAdapter implements JsonDeserializer<CrispAPIMessageData>
{
    @Override
    public CrispAPIMessageData deserialize(JsonElement jsonElement,
                                           Type type,
                                           JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException
    {
        try
        {
            // JSON null, an array or a primitive yields null instead of an exception.
            if (!jsonElement.isJsonObject()) return null;

            JsonObject jsonShell = jsonElement.getAsJsonObject();

            CrispAPIMessageData.Type messageDataType = jsonDeserializationContext
                    .deserialize(jsonShell.get("type"), CrispAPIMessageData.Type.class);
            // An absent "type" key hands the context a null tree, for which Gson returns null, so
            // the message is dropped.
            if (messageDataType == null) return null;

            CrispAPIMessageContent messageContent = null;

            // May be null. A missing content makes the checks below throw NullPointerException,
            // which the catch turns into null.
            JsonElement contentElement = jsonShell.get("content");

            switch (messageDataType)
            {
                // Text and note content arrive as bare strings. Any other shape of content returns
                // null here instead of reaching the class lookup.
                case TEXT:
                    if (!contentElement.isJsonPrimitive() ||
                        !contentElement.getAsJsonPrimitive().isString())
                    {
                        return null;
                    }
                    String content = contentElement.getAsString();
                    messageContent = new CrispAPIMessageTextContent(content);
                    break;
                case NOTE:
                    if (!contentElement.isJsonPrimitive() ||
                            !contentElement.getAsJsonPrimitive().isString())
                    {
                        return null;
                    }
                    String note = contentElement.getAsString();
                    messageContent = new CrispAPIMessageNoteContent(note);
                    break;
                // Other types map to a class through TYPE_TO_CLASS, and their content must be a
                // JSON object. Otherwise getAsJsonObject throws IllegalStateException, and the
                // catch turns it into null.
                default:
                    Class<?> targetMessageContentClass = CrispAPIMessageData.Type.TYPE_TO_CLASS
                            .get(messageDataType);
                    messageContent = jsonDeserializationContext
                            .deserialize(contentElement.getAsJsonObject(), targetMessageContentClass);
                    break;
            }

            // A nested content deserializer that returns null also drops the message.
            if (messageContent == null) return null;

            CrispAPIMessageChannel channel = jsonDeserializationContext
                    .deserialize(jsonShell.get("origin"), CrispAPIMessageChannel.class);
            // A missing origin key, or any origin value that the channel conversion maps to null,
            // drops the message.
            if (channel == null) return null;

            // These fields are required. If one is absent, the resulting NullPointerException is
            // caught and the message is dropped.
            long fingerprint = jsonShell.getAsJsonPrimitive("fingerprint").getAsLong();
            String sessionId = jsonShell.getAsJsonPrimitive("session_id").getAsString();
            String websiteId = jsonShell.getAsJsonPrimitive("website_id").getAsString();

            // An absent from, preview, mentions, read, timestamp, user or original key hands the
            // context a null tree. That field then comes back null, and the message is kept.
            CrispAPIMessageData.From fromData = jsonDeserializationContext
                    .deserialize(jsonShell.getAsJsonPrimitive("from"), CrispAPIMessageData.From.class);

            List<CrispAPIMessagePreview> previewMessages = jsonDeserializationContext
                    .deserialize(jsonShell.getAsJsonArray("preview"),
                                 new TypeToken<List<CrispAPIMessagePreview>>() {}.getType());
            // stamped is required in the same way as the ids above. edited and translated default
            // to false when their keys are absent.
            boolean isStamped = jsonShell.getAsJsonPrimitive("stamped").getAsBoolean();
            boolean isEdited = jsonShell.has("edited") && jsonShell.getAsJsonPrimitive("edited").getAsBoolean();
            boolean isTranslated = jsonShell.has("translated") && jsonShell.getAsJsonPrimitive("translated").getAsBoolean();
            List<String> mentions = jsonDeserializationContext
                    .deserialize(jsonShell.getAsJsonArray("mentions"),
                            new TypeToken<List<String>>() {}.getType());
            CrispAPIMessageChannel readChannel = jsonDeserializationContext
                    .deserialize(jsonShell.getAsJsonPrimitive("read"), CrispAPIMessageChannel.class);

            // delivered is passed on only when it is a string. Any other shape, or a missing key,
            // becomes a null tree, so the channel stays null instead of failing the whole message.
            JsonElement deliveredElement = jsonShell.get("delivered");
            CrispAPIMessageChannel deliveredChannel = jsonDeserializationContext
                    .deserialize((deliveredElement != null &&
                                  deliveredElement.isJsonPrimitive() &&
                                  deliveredElement.getAsJsonPrimitive().isString() ?
                                           deliveredElement : null
                    ), CrispAPIMessageChannel.class);

            Date date = jsonDeserializationContext
                    .deserialize(jsonShell.getAsJsonPrimitive("timestamp"), Date.class);
            CrispAPIMessageUser user = jsonDeserializationContext
                    .deserialize(jsonShell.getAsJsonObject("user"), CrispAPIMessageUser.class);
            CrispAPIMessageOriginal original = jsonDeserializationContext
                    .deserialize(jsonShell.getAsJsonObject("original"), CrispAPIMessageOriginal.class);

            // Example: a TEXT message with content "hi", a known origin, fingerprint, session_id,
            // website_id and stamped, and nothing else, yields text content "hi". edited and
            // translated are false, and every optional field is null.
            return new CrispAPIMessageData(fingerprint, sessionId, websiteId, messageDataType, fromData, channel,
                    messageContent, previewMessages, isStamped, isEdited, isTranslated, mentions, readChannel,
                    deliveredChannel, date, user, original);
        }
        catch (IllegalStateException | JsonParseException | NullPointerException exception)
        {
            return null;
        }
    }
}
