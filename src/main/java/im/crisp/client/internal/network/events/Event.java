package im.crisp.client.internal.network.events;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.serial.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of socket events. eventName is transient, so Gson never writes or reads it and each
 * subclass sets it in its constructor.
 */
public abstract class Event {

    @SerializedName("eventName")
    protected transient String eventName;

    public final String getEventName() {
        return eventName;
    }

    /**
     * Serializes an {@link Event} into a {@link JSONObject}.
     *
     * @return Serialized {@link JSONObject}, {@code null} if error occurs.
     */
    public JSONObject toJSON() {
        // Serializes through Gson and then parses again into org.json; a parse failure is logged
        // and yields null.
        try {
            return new JSONObject(GsonUtils.get().toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serializes an {@link Event} into a pretty formatted {@link JSONObject}.
     *
     * @return Pretty formatted serialized {@link JSONObject}, {@code null} if error occurs.
     */
    public JSONObject toPrettyJSON() {
        try {
            return new JSONObject(GsonUtils.getPretty().toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses with the shared Gson instance, so eventName stays unset unless the target constructor
     * sets it.
     */
    public static <T> T fromJSON(@NonNull JSONObject json, @NonNull Class<T> classOfT) {
        return GsonUtils.get().fromJson(json.toString(), classOfT);
    }
}
