/*
 * Adapter factory for the batch read-resolve body. When the body reports having no sessions, it
 * removes the "sessions" key from the JSON tree before writing. Reading leaves the value
 * unchanged.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.crisp.app.network.serial.body.CrispAPIBatchReadResolveBody;

public final class CrispAPIBatchReadResolveTypeAdapterFactory extends CrispTypeAdapterFactory<CrispAPIBatchReadResolveBody>
{
    private static final String SESSIONS_KEY = "sessions";

    CrispAPIBatchReadResolveTypeAdapterFactory()
    {
        super(CrispAPIBatchReadResolveBody.class);
    }

    @Override
    protected void beforeWrite(CrispAPIBatchReadResolveBody value, JsonElement jsonElement)
    {
        if (!value.hasSessions())
        {
            // The cast assumes the body is written as a JSON object, and any other tree shape
            // throws ClassCastException.
            JsonObject object = ((JsonObject)jsonElement);
            if (object.has(SESSIONS_KEY)) object.remove(SESSIONS_KEY);
        }
    }

    @Override
    protected void afterRead(JsonElement jsonElement, CrispAPIBatchReadResolveBody value) {}
}
