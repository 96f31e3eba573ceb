/*
 * Serializes a notification settings change as a JSON object with a single boolean member, chosen
 * by the body's target. Every other setting is left out of the payload.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.app.network.serial.body.CrispAPINotificationSettingsUpdateBody;

import java.lang.reflect.Type;

public final class CrispAPINotificationSettingsUpdateBodyTypeAdapter implements JsonSerializer<CrispAPINotificationSettingsUpdateBody>
{
    @Override
    public JsonElement serialize(CrispAPINotificationSettingsUpdateBody object,
                                 Type type,
                                 JsonSerializationContext jsonSerializationContext)
    {
        JsonObject jsonObject = new JsonObject();
        CrispAPINotificationSettingsUpdateBody.Target target = object.getTarget();
        // A null target throws NullPointerException, and a target with no case here produces an
        // empty object.
        switch (target)
        {
            case DISABLED:
                // Example: target DISABLED with isDisabled() true gives {"disabled":true}, and
                // none of the other getters is called.
                jsonObject.addProperty("disabled", object.isDisabled());
                break;
            case MESSAGES_ONLINE:
                jsonObject.addProperty("messages_online", object.isMessagesOnline());
                break;
            case MESSAGES_OFFLINE:
                jsonObject.addProperty("messages_offline", object.isMessagesOffline());
                break;
            case MESSAGES_UNREAD:
                jsonObject.addProperty("messages_unread", object.isMessagesUnread());
                break;
            case MESSAGES_TRANSCRIPT:
                jsonObject.addProperty("messages_transcript", object.isMessagesTranscript());
                break;
            // Each key is the lower-case form of its target name. A new target needs both an enum
            // constant and a case here, or it is sent as {}.
            case MESSAGES_RATING:
                jsonObject.addProperty("messages_rating", object.isMessagesRating());
                break;
            case BILLING_INVOICE:
                jsonObject.addProperty("billing_invoice", object.isBillingInvoice());
                break;
            case VISITOR_BROWSING:
                jsonObject.addProperty("visitor_browsing", object.isVisitorBrowsing());
                break;
            case SOUNDS:
                jsonObject.addProperty("sounds", object.isSounds());
                break;
        }
        return jsonObject;
    }
}
