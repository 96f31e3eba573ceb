/*
 * Wraps a caller-supplied JsonObject as a request body; getData returns that same instance, not a
 * copy.
 */
package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

public final class CrispAPIPeopleDataUpdateBody extends CrispAPIBody {

    private final JsonObject data;

    public CrispAPIPeopleDataUpdateBody(@NonNull JsonObject data) {
        this.data = data;
    }

    @NonNull
    public JsonObject getData() {
        return data;
    }
}
