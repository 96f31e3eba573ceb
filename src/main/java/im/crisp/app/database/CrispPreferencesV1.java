/*
 * Reads settings from a separate private SharedPreferences file named CrispStorage, through a
 * singleton created by getInstance(Context). Apart from clear, which empties that file
 * asynchronously, nothing here writes to it.
 */
package im.crisp.app.database;

import android.content.Context;
import android.content.SharedPreferences;

import im.crisp.app.network.serial.data.CrispAPILoginData;

public final class CrispPreferencesV1 {

    private static final String PREFERENCES_NAME =
            "CrispStorage";

    private static final String CURRENT_WEBSITE_ID_PREFERENCE = "currentWebsiteId";
    private static final String USER_ID_PREFERENCE = "userId";
    private static final String USER_IDENTIFIER_PREFERENCE = "userIdentifier";
    private static final String USER_TOKEN_PREFERENCE = "userToken";

    private static CrispPreferencesV1 preferences = null;

    private final SharedPreferences sharedPreferences;

    private CrispPreferencesV1(final Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Once the instance exists, the Context passed on later calls is ignored.
     */
    public static CrispPreferencesV1 getInstance(final Context context) {
        if (CrispPreferencesV1.preferences == null) {
            CrispPreferencesV1.preferences = new CrispPreferencesV1(context);
        }
        return CrispPreferencesV1.preferences;
    }

    public static CrispPreferencesV1 getInstance() {
        return CrispPreferencesV1.preferences;
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Returns login data only when the user id, identifier and token are all stored. If any one of
     * them is missing, null is returned.
     */
    public CrispAPILoginData restoreSession() {
        final String userId = sharedPreferences.getString(USER_ID_PREFERENCE, null);
        final String userIdentifier = sharedPreferences.getString(USER_IDENTIFIER_PREFERENCE, null);
        final String userToken = sharedPreferences.getString(USER_TOKEN_PREFERENCE, null);
        return userId != null && userIdentifier != null && userToken != null ?
                new CrispAPILoginData(userId, userIdentifier, userToken) : null;
    }

    /**
     * Null when no website id is stored.
     */
    public String getSelectedWebsiteId() {
        return sharedPreferences.getString(CURRENT_WEBSITE_ID_PREFERENCE, null);
    }

}
