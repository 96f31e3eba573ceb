/*
 * Serializes an assign body to {"assigned":{"user_id":id}}, or to an "assigned" member holding
 * JSON null when the user id is null.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.app.network.serial.body.CrispAPIConversationAssignBody;

import java.lang.reflect.Type;

public final class CrispAPIConversationAssignBodyTypeAdapter implements JsonSerializer<CrispAPIConversationAssignBody>
{
    private static final String ASSIGNED_KEY = "assigned";

    @Override
    public JsonElement serialize(CrispAPIConversationAssignBody object, Type type, JsonSerializationContext jsonSerializationContext)
    {
        JsonObject jsonShell = new JsonObject();
        String value = object.getUserId();
        if (value != null)
        {
            JsonObject assigned = new JsonObject();
            assigned.addProperty("user_id", value);
            jsonShell.add(ASSIGNED_KEY, assigned);
        }
        else jsonShell.add(ASSIGNED_KEY, null);
        return jsonShell;
    }
}
