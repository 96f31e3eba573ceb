/*
 * Removes the tag key from a shortcut body's JSON when the body's tag is null, so a shortcut
 * without a tag is sent with no tag property at all rather than tag: null. Reading is unchanged.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.crisp.app.network.serial.body.CrispAPIShortcutBody;

public final class CrispAPIShortcutTypeAdapterFactory extends CrispTypeAdapterFactory<CrispAPIShortcutBody> {
    CrispAPIShortcutTypeAdapterFactory() {
        super(CrispAPIShortcutBody.class);
    }

    @Override
    protected void beforeWrite(final CrispAPIShortcutBody body, final JsonElement element) {
        if (body.getTag() == null) {
            JsonObject jsonObj = (JsonObject) element;

            if (jsonObj.has("tag")) {
                jsonObj.remove("tag");
            }
        }
    }

    @Override
    protected void afterRead(final JsonElement element, final CrispAPIShortcutBody target) {

    }
}
