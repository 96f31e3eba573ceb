/*
 * Adapter factory for the login body. Before writing, it strips "extend" and "token" from the JSON
 * tree, each on its own, when the body reports not having that value. Reading adds nothing.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.crisp.app.network.serial.body.CrispAPILoginBody;

public final class CrispAPILoginTypeAdapterFactory extends CrispTypeAdapterFactory<CrispAPILoginBody>
{
    private static final String EXTEND_KEY = "extend";
    private static final String TOKEN_KEY = "token";

    CrispAPILoginTypeAdapterFactory()
    {
        super(CrispAPILoginBody.class);
    }

    @Override
    protected void beforeWrite(CrispAPILoginBody value, JsonElement jsonElement)
    {
        if (!value.hasExtend())
        {
            JsonObject object = ((JsonObject)jsonElement);
            if (object.has(EXTEND_KEY)) object.remove(EXTEND_KEY);
        }

        // This is a separate check, not an else. A body with neither value loses both keys, and
        // one with only a token keeps just "token".
        if (!value.hasToken())
        {
            JsonObject object = ((JsonObject)jsonElement);
            if (object.has(TOKEN_KEY)) object.remove(TOKEN_KEY);
        }
    }

    @Override
    protected void afterRead(JsonElement jsonElement, CrispAPILoginBody value) {}
}
