/*
 * Serializes a people profile update with one field chosen by the target. Phone and nickname are
 * nested inside a "person" object, while email and notepad sit at the top level.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.app.network.serial.body.CrispAPIPeopleProfileUpdateBody;

import java.lang.reflect.Type;

public final class CrispAPIPeopleProfileUpdateBodyTypeAdapter implements JsonSerializer<CrispAPIPeopleProfileUpdateBody>
{

    @Override
    public JsonElement serialize(CrispAPIPeopleProfileUpdateBody object, Type type, JsonSerializationContext jsonSerializationContext)
    {
        JsonObject jsonShell = new JsonObject();
        CrispAPIPeopleProfileUpdateBody.Target target = object.getTarget();
        // A null target throws NullPointerException, and a target without a case here gives an
        // empty object.
        switch (target)
        {
            case PHONE:
                JsonObject phone = new JsonObject();
                phone.addProperty("phone", object.getPhone());
                jsonShell.add("person", phone);
                break;
            // Example: nickname "Ann" gives {"person":{"nickname":"Ann"}}, while EMAIL gives
            // {"email":...} with no wrapper.
            case NICKNAME:
                JsonObject nickname = new JsonObject();
                nickname.addProperty("nickname", object.getNickname());
                jsonShell.add("person", nickname);
                break;
            case EMAIL:
                jsonShell.addProperty("email", object.getEmail());
                break;
            case NOTEPAD:
                jsonShell.addProperty("notepad", object.getNotepad());
                break;
        }
        return jsonShell;
    }
}
