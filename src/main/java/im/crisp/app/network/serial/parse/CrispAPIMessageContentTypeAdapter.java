/*
 * Reads and writes message content. Writing delegates to the content's own toJson. Reading picks
 * the concrete class from the JSON shape: a bare string becomes generic content, and an object
 * with string id, text and explain becomes field content. An object with string id and text plus a
 * choices array becomes picker content, and anything else fails with JsonParseException.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.app.network.serial.data.message.content.CrispAPIMessageContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageFieldContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageGenericContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessagePickerContent;

import java.lang.reflect.Type;

public final class CrispAPIMessageContentTypeAdapter implements JsonSerializer<CrispAPIMessageContent>,
                                               JsonDeserializer<CrispAPIMessageContent>
{

    @Override
    public JsonElement serialize(CrispAPIMessageContent object,
                          Type type,
                          JsonSerializationContext jsonSerializationContext)
    {
        return object.toJson();
    }

    @Override
    public CrispAPIMessageContent deserialize(JsonElement jsonElement,
                                              Type type,
                                              JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException
    {
        try
        {
            // Only a string primitive counts here. A number or boolean falls through to the object
            // branch and fails there.
            if (jsonElement.isJsonPrimitive() &&
                jsonElement.getAsJsonPrimitive().isString())
            {
                String text = jsonElement.getAsString();
                return new CrispAPIMessageGenericContent(text);
            }
            else
            {
                // getAsJsonObject throws IllegalStateException for arrays, JSON null and
                // non-string primitives. The catch below turns it into JsonParseException.
                JsonObject object = jsonElement.getAsJsonObject();
                // The field check runs first, so an object with string id, text and explain that
                // also has a choices array is read as field content, not picker.
                if (object.has("id"))
                {
                    JsonElement elementStart = object.get("id");
                    if (elementStart.isJsonPrimitive() &&
                        elementStart.getAsJsonPrimitive().isString() &&
                        object.has("text"))
                    {
                        JsonElement elementEnd = object.get("text");
                        if (elementEnd.isJsonPrimitive() &&
                            elementEnd.getAsJsonPrimitive().isString() &&
                            object.has("explain"))
                        {
                            JsonElement explain = object.get("explain");
                            if (explain.isJsonPrimitive() &&
                                explain.getAsJsonPrimitive().isString())
                            {
                                // Handing the object to the context lets whatever adapter Gson has
                                // for the concrete class fill in the remaining fields.
                                return jsonDeserializationContext
                                        .deserialize(object, CrispAPIMessageFieldContent.class);
                            }
                        }
                    }
                }
                // Reached when the field test fails at any step. id and text are checked again
                // because the first block keeps no partial result.
                if (object.has("id"))
                {
                    JsonElement elementStart = object.get("id");
                    if (elementStart.isJsonPrimitive() &&
                        elementStart.getAsJsonPrimitive().isString() &&
                        object.has("text"))
                    {
                        JsonElement elementEnd = object.get("text");
                        if (elementEnd.isJsonPrimitive() &&
                            elementEnd.getAsJsonPrimitive().isString() &&
                            object.has("choices") &&
                            object.get("choices").isJsonArray())
                        {
                            // Example: {"id":"p1","text":"Pick one","choices":[]} has no explain,
                            // so the first block falls through and this returns picker content.
                            return jsonDeserializationContext
                                    .deserialize(object, CrispAPIMessagePickerContent.class);
                        }
                    }
                }
                // Also reached for an object whose id or text is not a string, or that has neither
                // a string explain nor a choices array.
                throw new JsonParseException("unsupported message content update: expected one of [text, note, picker, field] found " + object);
            }
        }
        catch (IllegalStateException exception)
        {
            // Wraps Gson's type-mismatch error so that callers of this deserializer see only
            // JsonParseException.
            throw new JsonParseException(exception);
        }
    }

}
