/*
 * Serializes a conversation meta update by writing only the fields its target selects, so one body
 * carries one change. The two create targets each write a nickname, a contact value and a fixed
 * one-item segments array.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.app.network.serial.body.CrispAPIConversationMetaUpdateBody;

import java.lang.reflect.Type;
import java.util.List;

public final class CrispAPIConversationMetaUpdateBodyTypeAdapter implements JsonSerializer<CrispAPIConversationMetaUpdateBody>
{
    private static final String EMAIL_KEY = "email";
    private static final String NICKNAME_KEY = "nickname";
    private static final String PHONE_KEY = "phone";
    private static final String SEGMENTS_KEY = "segments";

    @Override
    public JsonElement serialize(CrispAPIConversationMetaUpdateBody object, Type type, JsonSerializationContext jsonSerializationContext)
    {
        JsonObject jsonShell = new JsonObject();
        CrispAPIConversationMetaUpdateBody.Target target = object.getTarget();
        // A null target makes this switch throw NullPointerException, and a target without a case
        // here leaves the object empty.
        switch (target)
        {
            case EMAIL:
                // addProperty with a null String stores JSON null, so the key is still present.
                // This holds for the email, nickname and phone cases alike.
                jsonShell.addProperty(EMAIL_KEY, object.getEmail());
                break;
            case NICKNAME:
                jsonShell.addProperty(NICKNAME_KEY, object.getNickname());
                break;
            case PHONE:
                jsonShell.addProperty(PHONE_KEY, object.getPhone());
                break;
            case DATA:
                jsonShell.add("data", object.getData());
                break;
            case SEGMENTS:
                List<String> segments = object.getSegments();
                // The argument is only an initial capacity. A null segments list throws
                // NullPointerException here.
                JsonArray jsonSegments = new JsonArray(segments.size());
                for (String string : segments)
                {
                    jsonSegments.add(string);
                }
                jsonShell.add(SEGMENTS_KEY, jsonSegments);
                break;
            // Example: nickname N, email E and a null subject give
            // {"nickname":N,"email":E,"segments":["email"]}. The subject key is added only when it
            // is non-null.
            case CREATE_EMAIL:
                jsonShell.addProperty(NICKNAME_KEY, object.getNickname());
                jsonShell.addProperty(EMAIL_KEY, object.getEmail());
                String subject = object.getSubject();
                if (subject != null) jsonShell.addProperty("subject", subject);
                JsonArray jsonSubscription = new JsonArray(1);
                jsonSubscription.add(EMAIL_KEY);
                jsonShell.add(SEGMENTS_KEY, jsonSubscription);
                break;
            // Same shape as CREATE_EMAIL, but with phone in place of email, no subject, and
            // segments ["sms"].
            case CREATE_PHONE:
                jsonShell.addProperty(NICKNAME_KEY, object.getNickname());
                jsonShell.addProperty(PHONE_KEY, object.getPhone());
                JsonArray jsonSubscriptionPhone = new JsonArray(1);
                jsonSubscriptionPhone.add("sms");
                jsonShell.add(SEGMENTS_KEY, jsonSubscriptionPhone);
                break;
        }
        return jsonShell;
    }
}
