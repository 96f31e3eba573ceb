/*
 * Reads a reason string into an instance of the exact type Gson asks for, by finding that class by
 * name and calling its public constructor that takes a String. Non-string input is rejected with
 * JsonParseException. When reflective creation fails, it falls back to a CrispAPIReason built from
 * 0.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import im.crisp.app.network.serial.reason.CrispAPIReason;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;

public final class CrispAPIReasonTypeAdapter implements JsonDeserializer<CrispAPIReason>
{

    @Override
    public CrispAPIReason deserialize(JsonElement jsonElement,
                                      Type type,
                                      JsonDeserializationContext jsonDeserializationContext)
                                              throws JsonParseException
    {
        CrispAPIReason reasonShell;
        // Objects, arrays and JSON null fail here. Numbers and booleans pass this test and fail at
        // the isString check below.
        if (!jsonElement.isJsonPrimitive())
        {
            throw new JsonParseException("reason field: expected String, found "
                                         + jsonElement.getClass());
        }
        JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
        if (!jsonPrimitive.isString())
        {
            throw new JsonParseException("reason field: expected String, found "
                                         + jsonElement.getClass());
        }
        String reason = jsonPrimitive.getAsString();
        try
        {
            // type.toString() is "class <name>"; strip the prefix to get the class name
            Class<?> clazz = Class.forName(type.toString().substring(6));
            // getConstructor finds only public constructors, so a subclass without a public String
            // constructor raises NoSuchMethodException and takes the fallback.
            Constructor<?> ctr = clazz.asSubclass(CrispAPIReason.class).getConstructor(String.class);
            // Example: asked for a subclass R with the JSON string "busy", this returns new
            // R("busy").
            reasonShell = (CrispAPIReason)ctr.newInstance(reason);
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException
               | InvocationTargetException | NoSuchMethodException exception)
        {
            // Also used when the constructor itself throws, since that failure arrives wrapped in
            // InvocationTargetException.
            reasonShell = new CrispAPIReason(0);
        }
        return reasonShell;
    }
}
