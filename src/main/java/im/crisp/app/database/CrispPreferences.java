/*
 * Stores app settings in one private SharedPreferences file behind a singleton, which
 * getInstance(Context) must create before the no-argument getInstance is used. Per-list settings
 * use a key made of a fixed prefix plus the messageId argument, so each id has its own search
 * query, common filter and assignment filter. Setters that return boolean use commit, which writes
 * before returning and reports success. The void setters use apply, which returns at once and
 * writes in the background. Absent values fall back to defaults: null, false, 0, true for sound,
 * or the epoch for the latest store clear.
 */
package im.crisp.app.database;

import android.content.Context;
import android.content.SharedPreferences;

import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;

import java.util.Date;
import java.util.UUID;

public final class CrispPreferences {

    private static final String PREFERENCES_NAME =
            "im.crisp.app.database.CrispPreferences";

    private static final String SEARCH_QUERY_PREFERENCE_PREFIX =
            "im.crisp.app.database.CrispPreferences.SEARCH_QUERY_PREFERENCE_";

    private static final String FILTER_COMMON_SELECTED_PREFERENCE_PREFIX =
            "im.crisp.app.database.CrispPreferences.FILTER_COMMON_SELECTED_PREFERENCE_";

    private static final String FILTER_ASSIGNED_PREFERENCE_PREFIX =
            "im.crisp.app.database.CrispPreferences.FILTER_ASSIGNED_PREFERENCE_";

    private static final String NOTIFICATION_PERMISSION_LEVEL =
            "im.crisp.app.database.CrispPreferences.NOTIFICATION_PERMISSION_LEVEL";

    private static final String NOTIFICATION_CHANNELS_VERSION_PREFERENCE =
            "im.crisp.app.database.CrispPreferences.NOTIFICATION_CHANNELS_VERSION_PREFERENCE";

    private static final String CONVERSATION_OPENED_PREFERENCE =
        "im.crisp.app.database.CrispPreferences.CONVERSATION_OPENED_PREFERENCE";

    private static final String NOTIFICATION_PLAY_SOUND_PREFERENCE =
            "im.crisp.app.database.CrispPreferences.NOTIFICATION_PLAY_SOUND_PREFERENCE";

    private static final String DEVICE_ID_PREFERENCE =
            "im.crisp.app.database.CrispPreferences.DEVICE_ID_PREFERENCE";

    private static final String AUTHORIZATION_HEADER_PREFERENCE =
            "im.crisp.app.database.CrispPreferences.AUTHORIZATION_HEADER_PREFERENCE";

    private static final String WEBSITE_SELECTED_PREFERENCE =
            "im.crisp.app.database.CrispPreferences.WEBSITE_SELECTED_PREFERENCE";

    private static final String LATEST_STORE_CLEAR_PREFERENCE =
            "im.crisp.app.database.CrispPreferences.LATEST_STORE_CLEAR_PREFERENCE";

    /**
     * Created once by getInstance(Context); once it exists, later Context arguments are ignored.
     */
    private static CrispPreferences preferences = null;

    private final SharedPreferences sharedPreferences;

    private CrispPreferences(final Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static CrispPreferences getInstance(final Context context) {
        if (CrispPreferences.preferences == null) {
            CrispPreferences.preferences = new CrispPreferences(context);
        }
        return CrispPreferences.preferences;
    }

    public static CrispPreferences getInstance() {
        return CrispPreferences.preferences;
    }

    /**
     * Removes every key in this file, including the device id and the authorization header; apply
     * makes the removal asynchronous.
     */
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Reads the stored string and maps it back through Filter.fromValue. Returns null when nothing
     * is stored, or when the key holds a non-string value, whose ClassCastException is swallowed.
     */
    public CrispAPICommonFilterData.Filter getSelectedCommonFilter(final String messageId) {
        CrispAPICommonFilterData.Filter commonFilter = null;
        try {
            final String filterIdentifier = sharedPreferences.getString(
                FILTER_COMMON_SELECTED_PREFERENCE_PREFIX + messageId, null
            );
            if (filterIdentifier != null) {
                commonFilter = CrispAPICommonFilterData.Filter.fromValue(filterIdentifier);
            }
        } catch (ClassCastException ignored) { }
        return commonFilter;
    }

    public boolean setSelectedCommonFilter(
        final String messageId, final CrispAPICommonFilterData.Filter commonFilter
    ) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null filter removes the key, so a later read returns null rather than a stale filter.
        if (commonFilter != null) {
            editor.putString(
                FILTER_COMMON_SELECTED_PREFERENCE_PREFIX + messageId, commonFilter.getValue()
            );
        } else {
            editor.remove(FILTER_COMMON_SELECTED_PREFERENCE_PREFIX + messageId);
        }
        return editor.commit();
    }

    /**
     * The same key holds either an operator string or a boolean. Reading it as a string when a
     * boolean is stored throws ClassCastException, which yields null here.
     */
    public String getAssignedOperatorFilter(final String messageId) {
        String assignedFilter = null;
        try {
            assignedFilter =
                    sharedPreferences.getString(FILTER_ASSIGNED_PREFERENCE_PREFIX + messageId, null);
        } catch (ClassCastException ignored) { }
        return assignedFilter;
    }

    /**
     * Shares its key with the assigned operator filter. A stored string makes getBoolean throw,
     * and false is returned, so setting one filter replaces the other.
     */
    public boolean getUnassignedFilter(final String messageId) {
        boolean unassignedFilter = false;
        try {
            unassignedFilter =
                    sharedPreferences.getBoolean(FILTER_ASSIGNED_PREFERENCE_PREFIX + messageId, false);
        } catch (ClassCastException ignored) { }
        return unassignedFilter;
    }

    public boolean setAssignedOperatorFilter(final String messageId, final String assignedFilter) {
        return sharedPreferences.edit().
                putString(FILTER_ASSIGNED_PREFERENCE_PREFIX + messageId, assignedFilter).commit();
    }

    public boolean setUnassignedFilter(final String messageId, final boolean unassignedFilter) {
        return sharedPreferences.edit().
                putBoolean(FILTER_ASSIGNED_PREFERENCE_PREFIX + messageId, unassignedFilter).commit();
    }

    public String getSearchQuery(final String messageId) {
        return sharedPreferences.getString(SEARCH_QUERY_PREFERENCE_PREFIX + messageId, null);
    }

    public boolean setSearchQuery(final String messageId, final String query) {
        return sharedPreferences.edit().
                putString(SEARCH_QUERY_PREFERENCE_PREFIX + messageId, query).commit();
    }

    /**
     * True when the stored level reaches apiVersion; with nothing stored, the level is 0. Example:
     * a stored 33 answers true for 33 and false for 34.
     */
    public boolean isNotificationPermissionAsked(final int apiVersion) {
        return sharedPreferences.getInt(NOTIFICATION_PERMISSION_LEVEL, 0) >= apiVersion;
    }

    public void setNotificationPermissionAsked(final int apiVersion) {
        sharedPreferences.edit().putInt(NOTIFICATION_PERMISSION_LEVEL, apiVersion).apply();
    }

    public int getNotificationChannelsVersion() {
        return sharedPreferences.getInt(NOTIFICATION_CHANNELS_VERSION_PREFERENCE, 0);
    }

    public void setNotificationChannelsVersion(final int version) {
        sharedPreferences.edit().putInt(NOTIFICATION_CHANNELS_VERSION_PREFERENCE, version).apply();
    }

    /**
     * Compares against the single stored session id. sessionId must not be null, since equals is
     * called on it.
     */
    public boolean isConversationOpened(final String sessionId) {
        return sessionId.equals(
                sharedPreferences.getString(CONVERSATION_OPENED_PREFERENCE, null)
        );
    }

    /**
     * Only one opened conversation is remembered; null removes it.
     */
    public void setConversationOpened(final String sessionId) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sessionId != null) {
            editor.putString(CONVERSATION_OPENED_PREFERENCE, sessionId);
        } else {
            editor.remove(CONVERSATION_OPENED_PREFERENCE);
        }
        editor.apply();
    }

    public boolean getNotificationPlaySound() {
        return sharedPreferences.getBoolean(NOTIFICATION_PLAY_SOUND_PREFERENCE, true);
    }

    public void setNotificationPlaySound(final boolean playSound) {
        sharedPreferences.edit().putBoolean(NOTIFICATION_PLAY_SOUND_PREFERENCE, playSound).apply();
    }

    public String getDeviceId() {
        // Only generate (and store) a new id when none has been stored yet
        final String deviceId = sharedPreferences.getString(DEVICE_ID_PREFERENCE, null);
        return deviceId != null ? deviceId : generateDeviceId();
    }

    /**
     * A random UUID is stored with apply and returned at once, so later calls read back the same
     * id.
     */
    private String generateDeviceId() {
        final String deviceId = UUID.randomUUID().toString();
        sharedPreferences.edit().putString(DEVICE_ID_PREFERENCE, deviceId).apply();
        return deviceId;
    }

    public String getAuthorizationHeader() {
        return sharedPreferences.getString(AUTHORIZATION_HEADER_PREFERENCE, null);
    }

    /**
     * Null removes the header; commit makes the change durable before the result is returned.
     */
    public boolean setAuthorizationHeader(final String authorizationHeader) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        if (authorizationHeader != null) {
            editor.putString(AUTHORIZATION_HEADER_PREFERENCE, authorizationHeader);
        } else {
            editor.remove(AUTHORIZATION_HEADER_PREFERENCE);
        }
        return editor.commit();
    }

    public String getSelectedWebsite() {
        return sharedPreferences.getString(WEBSITE_SELECTED_PREFERENCE, null);
    }

    public boolean setSelectedWebsite(final String websiteId) {
        return sharedPreferences.edit().
                putString(WEBSITE_SELECTED_PREFERENCE, websiteId).commit();
    }

    /**
     * Falls back to 0 milliseconds, the epoch, when no clear has been recorded.
     */
    public Date getLatestStoreClear() {
        return new Date(sharedPreferences.getLong(LATEST_STORE_CLEAR_PREFERENCE, 0L));
    }

    /**
     * Records the current time in milliseconds.
     */
    public void setLatestStoreClear() {
        sharedPreferences.edit().
            putLong(LATEST_STORE_CLEAR_PREFERENCE, new Date().getTime()).apply();
    }

}
