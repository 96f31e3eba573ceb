/*
 * Turns a list of objects that serialize themselves into a Gson JsonArray, writing each through
 * its own toJson, in list order.
 */
package im.crisp.app.utils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

public final class JsonUtils {

    @NonNull
    public static JsonArray toJsonArray(@NonNull List<? extends JsonInterface> items) {
        // Sized to the list up front. An empty list gives an empty array.
        final JsonArray array = new JsonArray(items.size());
        for (JsonInterface item : items) {
            array.add(item.toJson());
        }
        return array;
    }

    /**
     * Implemented by the types that write their own JSON.
     */
    public interface JsonInterface {
        JsonElement toJson();
    }
}
