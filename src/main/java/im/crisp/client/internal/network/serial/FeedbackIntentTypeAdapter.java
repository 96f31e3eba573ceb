/*
 * Maps FeedbackIntent to and from its JSON form. The ignore state is the boolean false, and the
 * other three states are lowercase strings. Any other input is rejected with JsonParseException.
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

import im.crisp.client.internal.data.ChatSessionState.Intent.FeedbackIntent;

import java.lang.reflect.Type;

public final class FeedbackIntentTypeAdapter implements JsonSerializer<FeedbackIntent>, JsonDeserializer<FeedbackIntent> {

    private static final String RATE_VALUE = "rate";
    private static final String DEFAULT_VALUE = "default";
    private static final String SUBMITTED_VALUE = "submitted";
    /**
     * Written as false. On reading, only false is accepted, and true is rejected.
     */
    private static final boolean IGNORE_VALUE = false;

    @Override
    public JsonElement serialize(FeedbackIntent intent, Type typeOfSrc, JsonSerializationContext context) {
        switch (intent) {
            case IGNORE:
                return new JsonPrimitive(IGNORE_VALUE);

            case RATE:
                return new JsonPrimitive(RATE_VALUE);

            case DEFAULT:
                return new JsonPrimitive(DEFAULT_VALUE);

            case SUBMITTED:
                return new JsonPrimitive(SUBMITTED_VALUE);

            // Values outside the four cases are written as JSON null.
            default:
                return JsonNull.INSTANCE;
        }
    }

    @Override
    public FeedbackIntent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {

        try {
            // Throws IllegalStateException for objects, arrays and JSON null, and the catch
            // rethrows it as JsonParseException.
            JsonPrimitive primitive = json.getAsJsonPrimitive();

            if (primitive.isBoolean()) {
                // A true value skips this return and falls through to the exception at the end.
                if (!json.getAsBoolean()) {
                    return FeedbackIntent.IGNORE;
                }

            } else if (primitive.isString()) {
                // Matching is exact and case-sensitive: "rate" gives RATE, while "Rate" falls
                // through to the error below.
                switch (json.getAsString()) {
                    case RATE_VALUE:
                        return FeedbackIntent.RATE;

                    case DEFAULT_VALUE:
                        return FeedbackIntent.DEFAULT;

                    case SUBMITTED_VALUE:
                        return FeedbackIntent.SUBMITTED;
                }
            }
        } catch (IllegalStateException e) {
            throw new JsonParseException(e);
        }

        // Reached for true, for numbers and for unrecognised strings. The message names the
        // element class, such as JsonPrimitive, not the value itself.
        throw new JsonParseException("feedback field: expected false boolean or String, found " + json.getClass());
    }

}
