/*
 * Converts a message channel to and from a bare JSON string. Writing emits the channel's value,
 * and reading maps the string back through fromValue. Its error text covers the origin, read and
 * delivered fields.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.app.network.serial.data.message.CrispAPIMessageChannel;

import java.lang.reflect.Type;

public final class CrispAPIMessageChannelTypeAdapter implements JsonSerializer<CrispAPIMessageChannel>,
                                             JsonDeserializer<CrispAPIMessageChannel>
{
    @Override
    public CrispAPIMessageChannel deserialize(JsonElement jsonElement,
                                              Type type,
                                              JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException
    {
        // A number or boolean is read by its text form, while a JSON object makes getAsString
        // throw.
        String value = jsonElement.getAsString();
        // An empty string means no channel, so it yields null instead of an error.
        if (value.isEmpty()) return null;
        CrispAPIMessageChannel channel = CrispAPIMessageChannel.fromValue(value);
        // A non-empty string that fromValue does not recognize is treated as a parse failure, not
        // as a null.
        if (channel == null)
        {
            throw new JsonParseException(
                    "origin, read or delivered field: expected one of [chat, email, urn:*] found "
                    + value);
        }
        return channel;
    }

    @Override
    public JsonElement serialize(CrispAPIMessageChannel object,
                                 Type type,
                                 JsonSerializationContext jsonSerializationContext)
    {
        return new JsonPrimitive(object.getValue());
    }
}
