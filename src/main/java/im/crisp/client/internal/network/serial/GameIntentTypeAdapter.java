/*
 * Maps GameIntent to and from JSON. POSSIBLE is the string "default", ALREADY_PLAYED_OR_DECLINED
 * is the boolean false, and JSON null means no intent. Reading rejects every other form with
 * JsonParseException.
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

import im.crisp.client.internal.data.ChatSessionState.Intent.GameIntent;

import java.lang.reflect.Type;

public final class GameIntentTypeAdapter implements JsonSerializer<GameIntent>, JsonDeserializer<GameIntent> {

    private static final String DEFAULT = "default";

    @Override
    public JsonElement serialize(GameIntent intent, Type typeOfSrc, JsonSerializationContext context) {
        switch (intent) {
            case POSSIBLE:
                return new JsonPrimitive(DEFAULT);

            case ALREADY_PLAYED_OR_DECLINED:
                return new JsonPrimitive(false);

            // Any other constant is written as JSON null, which deserialize reads back as a null
            // intent.
            default:
                return JsonNull.INSTANCE;
        }
    }

    @Override
    public GameIntent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {

        // A JSON null yields a null intent instead of an error.
        if (json.isJsonNull()) {
            // JSON null maps to no intent
            return null;
        }

        try {
            // Objects and arrays make this throw IllegalStateException, which the catch rethrows
            // as JsonParseException.
            JsonPrimitive primitive = json.getAsJsonPrimitive();

            if (primitive.isBoolean()) {
                if (!json.getAsBoolean()) {
                    return GameIntent.ALREADY_PLAYED_OR_DECLINED;
                }

            } else if (primitive.isString() && DEFAULT.equals(json.getAsString())) {
                return GameIntent.POSSIBLE;
            }
        } catch (IllegalStateException e) {
            throw new JsonParseException(e);
        }

        throw new JsonParseException("game field: expected false boolean, default String or null, found " + json.getClass());
    }

}
