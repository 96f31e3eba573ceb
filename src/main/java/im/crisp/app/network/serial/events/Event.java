/*
 * Base type for socket events: each one carries an event name that its subclass sets, and can turn
 * itself into org.json objects or be built from one. Both directions go through the JSON text
 * produced or read by the serializer from GsonUtils.
 */
package im.crisp.app.network.serial.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.network.serial.parse.GsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Event implements Serializable {
    @NonNull
    protected transient String eventName;

    @NonNull
    public final String getEventName() {
        return eventName;
    }

    /**
     * Returns null when the serialized text cannot be parsed as a JSONObject; the exception is
     * only printed.
     */
    @Nullable
    public final JSONObject toJSON() {
        try {
            return new JSONObject(GsonUtils.get().toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public final @Nullable JSONObject toPrettyJSON() {
        try {
            return new JSONObject(GsonUtils.getPretty().toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Goes through the object's string form, so the JSON is written out and parsed again.
     */
    public static <T> @NonNull T fromJSON(@NonNull JSONObject json, @NonNull Class<T> clazz) {
        return GsonUtils.get().fromJson(json.toString(), clazz);
    }
}
