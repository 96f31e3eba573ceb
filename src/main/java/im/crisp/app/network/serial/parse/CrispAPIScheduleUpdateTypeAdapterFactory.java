/*
 * Trims the JSON written for a schedule update body so that only the fields the caller set are
 * sent. Gson first turns the body into a JSON object with every field, nulls included. beforeWrite
 * then drops each of the six properties whose set flag is false, so an unset field is left out
 * while a set field stays even when its value is null. Reading is left unchanged.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.crisp.app.network.serial.body.CrispAPIScheduleUpdateBody;

public final class CrispAPIScheduleUpdateTypeAdapterFactory extends CrispTypeAdapterFactory<CrispAPIScheduleUpdateBody> {
    CrispAPIScheduleUpdateTypeAdapterFactory() {
        super(CrispAPIScheduleUpdateBody.class);
    }

    @Override
    protected void beforeWrite(final CrispAPIScheduleUpdateBody body, final JsonElement element) {
        JsonObject jsonObj = (JsonObject) element;

        if (!body.enabledIsSet() && jsonObj.has("enabled")) {
            jsonObj.remove("enabled");
        }

        if (!body.presenceIsSet() && jsonObj.has("presence")) {
            jsonObj.remove("presence");
        }

        if (!body.stealthIsSet() && jsonObj.has("stealth")) {
            jsonObj.remove("stealth");
        }

        if (!body.offsetIsSet() && jsonObj.has("offset")) {
            jsonObj.remove("offset");
        }

        if (!body.daysAreSet() && jsonObj.has("days")) {
            jsonObj.remove("days");
        }

        if (!body.hoursAreSet() && jsonObj.has("hours")) {
            jsonObj.remove("hours");
        }
    }

    @Override
    protected void afterRead(final JsonElement element, final CrispAPIScheduleUpdateBody target) {

    }
}
