/*
 * Maps IdentityIntent to and from JSON. PROVIDED_OR_NOT_REQUIRED is the boolean false, while
 * UNDECIDED, EMAIL and PHONE are the strings "default", "email" and "phone". Reading rejects every
 * other form with JsonParseException.
 */
package im.crisp.client.internal.network.serial;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.data.ChatSessionState.Intent.IdentityIntent;

import java.lang.reflect.Type;

public final class IdentityIntentTypeAdapter implements JsonSerializer<IdentityIntent>, JsonDeserializer<IdentityIntent> {

    private static final String DEFAULT = "default";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";

    @Override
    public JsonElement serialize(IdentityIntent intent, Type typeOfSrc, JsonSerializationContext context) {
        switch (intent) {
            case UNDECIDED:
                return new JsonPrimitive(DEFAULT);

            case EMAIL:
                return new JsonPrimitive(EMAIL);

            case PHONE:
                return new JsonPrimitive(PHONE);

            case PROVIDED_OR_NOT_REQUIRED:
                return new JsonPrimitive(false);

            // Any other constant is written as JSON null.
            default:
                return JsonNull.INSTANCE;
        }
    }

    @Override
    public IdentityIntent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {

        try {
            // Objects, arrays and JSON null make this throw IllegalStateException, which the catch
            // rethrows as JsonParseException.
            JsonPrimitive primitive = json.getAsJsonPrimitive();

            if (primitive.isBoolean()) {
                // Only false is accepted; true falls through to the exception at the end.
                if (!json.getAsBoolean()) {
                    return IdentityIntent.PROVIDED_OR_NOT_REQUIRED;
                }
            } else if (primitive.isString()) {
                // Matching is exact and case-sensitive: "email" gives EMAIL, but "Email" is
                // rejected below.
                switch (json.getAsString()) {
                    case DEFAULT:
                        return IdentityIntent.UNDECIDED;

                    case EMAIL:
                        return IdentityIntent.EMAIL;

                    case PHONE:
                        return IdentityIntent.PHONE;
                }
            }
        } catch (IllegalStateException e) {
            throw new JsonParseException(e);
        }

        // Reached for true, for numbers and for unknown strings. The message reports the element
        // class rather than the value.
        throw new JsonParseException("identity field: expected false boolean or String, found " + json.getClass());
    }

}
