/*
 * Strips user profile update properties that the caller did not set before the body is sent. Gson
 * writes the whole body with nulls kept. beforeWrite then removes first_name, last_name, email,
 * password, avatar and locale wherever their set flag is false, and removes verify unless
 * shouldKeepVerify returns true. Deserialization is unchanged.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.crisp.app.network.serial.body.CrispAPIUserProfileUpdateBody;

public final class CrispAPIUserProfileUpdateTypeAdapterFactory extends CrispTypeAdapterFactory<CrispAPIUserProfileUpdateBody> {
    CrispAPIUserProfileUpdateTypeAdapterFactory() {
        super(CrispAPIUserProfileUpdateBody.class);
    }

    @Override
    protected void beforeWrite(final CrispAPIUserProfileUpdateBody body, final JsonElement element) {
        JsonObject jsonObj = (JsonObject) element;

        if (!body.isFirstnameSet() && jsonObj.has("first_name")) {
            jsonObj.remove("first_name");
        }

        if (!body.isLastnameSet() && jsonObj.has("last_name")) {
            jsonObj.remove("last_name");
        }

        if (!body.isEmailSet() && jsonObj.has("email")) {
            jsonObj.remove("email");
        }

        // Phone is the exception: when the body's target is PHONE the key is kept even if unset,
        // carrying whatever value the delegate wrote.
        if (!body.isPhoneSet() && jsonObj.has("phone") && body.getTarget() != CrispAPIUserProfileUpdateBody.Target.PHONE) {
            jsonObj.remove("phone");
        }

        if (!body.isPasswordSet() && jsonObj.has("password")) {
            jsonObj.remove("password");
        }

        if (!body.isAvatarSet() && jsonObj.has("avatar")) {
            jsonObj.remove("avatar");
        }

        if (!body.isLocaleSet() && jsonObj.has("locale")) {
            jsonObj.remove("locale");
        }

        if (!body.shouldKeepVerify() && jsonObj.has("verify")) {
            jsonObj.remove("verify");
        }
    }

    @Override
    protected void afterRead(final JsonElement element, final CrispAPIUserProfileUpdateBody target) {

    }
}
