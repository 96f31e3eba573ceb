/*
 * Turns a JSON value read as a long into a Date counted in milliseconds from the epoch, so 0 gives
 * the epoch instant. Only reading is customized, so writing a Date falls back to Gson's default.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

public final class DateTypeAdapter implements JsonDeserializer<Date> {
    public DateTypeAdapter() {

    }

    @Override
    public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        return new Date(jsonElement.getAsLong());
    }
}
