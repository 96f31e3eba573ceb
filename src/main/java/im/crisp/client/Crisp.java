/*
 * Static facade for the SDK's state. Configuration is kept in DataCache, and three flags record
 * whether the chat activity is visible, a session is joined and the socket is connected. Session
 * data, segments, events and user fields are sent through EventBus when a session is joined;
 * otherwise they are kept in the waiting fields, and onSessionJoined replays them. A helpdesk
 * search or article opens only once settings are cached and the activity is started;
 * onChatActivityStarted and onSettings retry whatever is still pending. Changing the website or
 * resetting the session discards every waiting call.
 */
package im.crisp.client;

import android.content.Context;

import androidx.annotation.Nullable;

import im.crisp.client.data.Company;
import im.crisp.client.data.SessionEvent;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSearchedEvent;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SessionRequestPurgeEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.utils.StringUtils;
import im.crisp.common.utils.CrispAudioPlayer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class Crisp {

    public static final String TAG = "Crisp";

    /**
     * All three are compile-time false.
     */
    public final static boolean LOG_RECEIVED_PAYLOADS = false;
    public final static boolean LOG_REST_PAYLOADS = false;
    public final static boolean LOG_SENT_PAYLOADS = false;

    /**
     * Set by setApplicationContext from ChatActivity.onCreate; null until the chat activity has
     * been created.
     */
    private static Context sApplicationContext;

    /**
     * These three flags change only through the internal listener methods below.
     */
    private static boolean sOngoingActivity = false;
    private static boolean sOngoingSession = false;
    private static boolean sOngoingSocket = false;

    /* Waiting data (applied once a session is joined) */
    private static String sWaitingAvatar;
    private static Company sWaitingCompany;
    private static String sWaitingMail;
    private static String sWaitingNickname;
    private static String sWaitingPhone;
    /**
     * True means the waiting segments replace the session's segments when sent, rather than being
     * added to them.
     */
    private static boolean sWaitingSessionSegmentsOverwrite = false;
    /**
     * An article waiting here takes priority over a waiting search in onChatActivityStarted and
     * onSettings.
     */
    private static HelpdeskArticleSearchedEvent.Result sWaitingHelpdeskArticle;


    private static boolean sWaitingHelpdeskSearch = false;


    /**
     * Keyed maps, so a second call with the same key before a session joins replaces the earlier
     * value; the same key may wait in more than one map.
     */
    private static final HashMap<String, Boolean> sWaitingDataBooleans = new HashMap<>();
    private static final HashMap<String, Integer> sWaitingDataIntegers = new HashMap<>();
    private static final HashMap<String, String> sWaitingDataStrings = new HashMap<>();
    private static final ArrayList<SessionEvent> sWaitingSessionEvents = new ArrayList<>();
    /**
     * Not final because an overwriting call replaces the whole list.
     */
    private static ArrayList<String> sWaitingSessionSegments = new ArrayList<>();

    /* Chat box configuration */

    public static void configure(final Context context, final String websiteID) {
        Crisp.configure(context, websiteID, null);
    }

    /**
     * Authenticate your user and securely control his chat identity with a token ID verification hash
     */
    public static void configure(final Context context, final String websiteID, final String tokenID) {
        // Calls made while a socket is connected are dropped without any error.
        if (Crisp.sOngoingSocket) {
            // Sanity check (the chat box SDK cannot be configured while a socket is connected)
            return;
        }

        DataCache cache = DataCache.getInstance(context.getApplicationContext());
        String previousWebsiteID = cache.getWebsite();

        // A null previous website counts as a change: configuring "A" then "A" keeps the waiting
        // calls, while "A" then "B" clears them.
        boolean hasWebsiteChanged = previousWebsiteID == null || !previousWebsiteID.equals(websiteID);

        cache.setWebsite(websiteID);
        // Always overwritten, even with null, so the two-argument configure drops any earlier
        // token.
        cache.setTokenID(tokenID);

        if (hasWebsiteChanged) {
            // Reset all 'waiting session calls'
            clearWaitingSessionCalls();
        }
    }

    public static void setTokenID(final Context context, final String tokenID) {
        DataCache cache = DataCache.getInstance(context.getApplicationContext());

        // Ignored while a socket is connected or before any website has been configured.
        if (Crisp.sOngoingSocket ||
                cache.getWebsite() == null) {
            return;
        }
        cache.setTokenID(tokenID);
    }

    public static void resetChatSession(final Context context) {
        // With a joined session a purge request goes through EventBus; otherwise the cache is
        // cleared here directly.
        if (sOngoingSession) {
            EventBus.getInstance().onEvent(new SessionRequestPurgeEvent());
        } else {
            resetSession(context);
        }
    }

    public static void resetSession(final Context context) {
        DataCache cache = DataCache.getInstance(context.getApplicationContext());
        cache.clearSession();
        clearWaitingSessionCalls();
    }

    /* Chat session */

    @Nullable
    public static String getSessionIdentifier(final Context context) {
        // Returns null when no session is joined or when the cache holds no session.
        if (!sOngoingSession) {
            return null;
        }
        SessionJoinedEvent session = DataCache.getInstance(context.getApplicationContext()).getSession();
        return session != null ? session.getSessionID() : null;
    }

    public static void setSessionBool(final String key, final boolean value) {
        if (!sOngoingSession) {
            sWaitingDataBooleans.put(key, value);
            return;
        }
        EventBus.getInstance().setDataBool(key, value);
    }

    public static void setSessionInt(final String key, final int value) {
        if (!sOngoingSession) {
            sWaitingDataIntegers.put(key, value);
            return;
        }
        EventBus.getInstance().setDataInt(key, value);
    }

    public static void setSessionString(final String key, final String value) {
        if (!sOngoingSession) {
            sWaitingDataStrings.put(key, value);
            return;
        }
        EventBus.getInstance().setDataString(key, value);
    }

    public static void setSessionSegment(final String segment) {
        setSessionSegment(segment, false);
    }

    public static void setSessionSegment(final String segment, final boolean overwrite) {
        setSessionSegments(new ArrayList<>(Collections.singleton(segment)), overwrite);
    }

    public static void setSessionSegments(final List<String> segments) {
        setSessionSegments(segments, false);
    }

    public static void setSessionSegments(final List<String> segments,
              final boolean overwrite) {
        if (!sOngoingSession) {
            if (overwrite) {
                // Overwrite copies the list and sets the flag; a later non-overwrite call appends
                // and keeps that flag, so overwrite ["a"] then add ["b"] sends ["a","b"] as an
                // overwrite. addAll keeps duplicates.
                sWaitingSessionSegments = new ArrayList<>(segments);
                sWaitingSessionSegmentsOverwrite = true;
            } else {
                sWaitingSessionSegments.addAll(segments);
            }
            return;
        }
        // If the send fails during a session, the given segments are not queued for later.
        final boolean sent = EventBus.getInstance().setSessionSegments(segments, overwrite);
        if (sent) {
            sWaitingSessionSegments.clear();
            sWaitingSessionSegmentsOverwrite = false;
        }
    }

    public static void pushSessionEvent(final SessionEvent event) {
        pushSessionEvents(new ArrayList<>(Collections.singleton(event)));
    }

    public static void pushSessionEvents(final List<SessionEvent> events) {
        if (!sOngoingSession) {
            sWaitingSessionEvents.addAll(events);
            return;
        }
        EventBus.getInstance().sendSessionEvents(events);
    }

    /* Chat user */

    public static boolean setUserAvatar(final String urlString) {
        // Returns false only when the string is not a valid URL; otherwise true, even if the send
        // reports failure.
        URL url = StringUtils.toURL(urlString);
        if (url == null) {
            return false;
        }

        if (!sOngoingSession) {
            sWaitingAvatar = urlString;
        } else {
            // On a failed send sWaitingAvatar is left as it was.
            if (EventBus.getInstance().setAvatar(url)) {
                sWaitingAvatar = null;
            }
        }
        return true;
    }

    public static void setUserCompany(final Company company) {
        // A waiting null company is never replayed, because onSessionJoined skips null.
        if (!sOngoingSession) {
            sWaitingCompany = company;
            return;
        }
        if (EventBus.getInstance().setCompany(company)) {
            sWaitingCompany = null;
        }
    }

    public static boolean setUserEmail(final String mail) {
        // Rejected values are neither sent nor stored; the same pattern is used by setUserPhone.
        if (!StringUtils.isValidEmail(mail)) {
            return false;
        }

        if (!sOngoingSession) {
            sWaitingMail = mail;
        } else {
            if (EventBus.getInstance().setEmail(mail)) {
                sWaitingMail = null;
            }
        }

        return true;
    }

    public static void setUserNickname(final String nickname) {
        if (!sOngoingSession) {
            sWaitingNickname = nickname;
            return;
        }
        if (EventBus.getInstance().setNickname(nickname)) {
            sWaitingNickname = null;
        }
    }

    public static boolean setUserPhone(final String phone) {
        if (!StringUtils.isValidPhone(phone)) {
            return false;
        }

        if (!sOngoingSession) {
            sWaitingPhone = phone;
        } else {
            if (EventBus.getInstance().setPhone(phone)) {
                sWaitingPhone = null;
            }
        }

        return true;
    }

    /* Helpdesk */

    public static void searchHelpdesk(final Context context) {
        // Without cached settings the search waits and any waiting article is dropped, so the
        // latest request wins.
        SettingsEvent settings = DataCache.getInstance(context.getApplicationContext()).getSettings();
        if (settings != null) {
            searchHelpdesk(settings);
            return;
        }
        sWaitingHelpdeskArticle = null;
        sWaitingHelpdeskSearch = true;
    }

    private static void searchHelpdesk(final SettingsEvent settings) {
        // Runs only while the chat activity is visible; the pending flag is cleared even when
        // settings hide the helpdesk, so the request is dropped rather than retried.
        if (sOngoingActivity) {
            if (settings.shouldShowHelpdesk()) {
                EventBus.getInstance().openHelpdesk();
            }
            sWaitingHelpdeskSearch = false;
            return;
        }
        sWaitingHelpdeskArticle = null;
        sWaitingHelpdeskSearch = true;
    }

    public static void openHelpdeskArticle(final Context context, final String locale, final String slug) {
        openHelpdeskArticle(context, locale, slug, null, null);
    }

    public static void openHelpdeskArticle(final Context context, final String locale, final String slug, final String categorySlug) {
        openHelpdeskArticle(context, locale, slug, categorySlug, null);
    }

    public static void openHelpdeskArticle(final Context context, final String locale, final String slug, final String categorySlug, final String sectionSlug) {
        // Cancels a waiting search and stores the article as pending before trying, so it survives
        // when settings or the activity are not ready yet.
        sWaitingHelpdeskSearch = false;
        HelpdeskArticleSearchedEvent.Result article = new HelpdeskArticleSearchedEvent.Result(slug, locale, categorySlug, sectionSlug);
        sWaitingHelpdeskArticle = article;
        openHelpdeskArticle(context, article);
    }

    private static void openHelpdeskArticle(final Context context, final HelpdeskArticleSearchedEvent.Result article) {
        SettingsEvent settings = DataCache.getInstance(context.getApplicationContext()).getSettings();
        // Without settings nothing happens here; the article stays pending until onSettings or the
        // next activity start.
        if (settings != null) {
            openHelpdeskArticle(settings, article);
        }
    }

    private static void openHelpdeskArticle(final SettingsEvent settings, final HelpdeskArticleSearchedEvent.Result article) {
        // The pending article is cleared only once the activity is visible, whether or not
        // settings allow the helpdesk.
        if (sOngoingActivity) {
            if (settings.shouldShowHelpdesk()) {
                EventBus.getInstance().openHelpdeskArticle(article);
            }
            sWaitingHelpdeskArticle = null;
        }
    }

    static void setApplicationContext(final Context context) {
        // Keeps the application context rather than the activity, so this static field does not
        // hold an activity.
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    private static void setSessionData() {
        // Sends all three maps in one call and clears them only when it reports success; otherwise
        // they wait for the next onSessionJoined.
        boolean sent = EventBus.getInstance().setData(sWaitingDataBooleans, sWaitingDataIntegers, sWaitingDataStrings);
        if (sent) {
            sWaitingDataBooleans.clear();
            sWaitingDataIntegers.clear();
            sWaitingDataStrings.clear();
        }
    }

    private static void sendSessionEvents() {
        // Cleared whatever the send does, so these events are not retried.
        EventBus.getInstance().sendSessionEvents(sWaitingSessionEvents);
        sWaitingSessionEvents.clear();
    }

    private static void clearWaitingSessionCalls() {
        sWaitingAvatar = null;
        sWaitingCompany = null;
        sWaitingMail = null;
        sWaitingNickname = null;
        sWaitingPhone = null;
        sWaitingDataBooleans.clear();
        sWaitingDataIntegers.clear();
        sWaitingDataStrings.clear();
        sWaitingSessionEvents.clear();
        sWaitingSessionSegments.clear();
        sWaitingSessionSegmentsOverwrite = false;
        sWaitingHelpdeskSearch = false;
        sWaitingHelpdeskArticle = null;
    }

    /* Internal listeners */

    static void onChatActivityStarted(final Context context) {
        // The flag is set first so the retried open or search runs instead of waiting again.
        Crisp.sOngoingActivity = true;
        if (Crisp.sWaitingHelpdeskArticle != null) {
            openHelpdeskArticle(context, Crisp.sWaitingHelpdeskArticle);
            return;
        }
        if (Crisp.sWaitingHelpdeskSearch) {
            searchHelpdesk(context);
        }
    }

    static void onChatActivityStopped(final Context context) {
        Crisp.sOngoingActivity = false;
        // Audio resources are released whenever the chat activity stops.
        CrispAudioPlayer.release();
    }

    public static void onSettings(final SettingsEvent settings) {
        // Same priority as on activity start; if the activity is not visible the request stays
        // pending.
        if (Crisp.sWaitingHelpdeskArticle != null) {
            openHelpdeskArticle(settings, Crisp.sWaitingHelpdeskArticle);
            return;
        }
        if (Crisp.sWaitingHelpdeskSearch) {
            searchHelpdesk(settings);
        }
    }

    public static void onSocketConnected() {
        Crisp.sOngoingSocket = true;
    }

    public static void onSocketDisconnected() {
        Crisp.sOngoingSocket = false;
        // Losing the socket also ends the session, so later setters wait again until the next
        // join.
        Crisp.sOngoingSession = false;
    }

    public static void onSessionJoined() {
        // Set first so each replayed setter below sends through EventBus instead of storing its
        // value again. Waiting email and phone values already passed validation when they were
        // stored.
        Crisp.sOngoingSession = true;

        if (Crisp.sWaitingAvatar != null) {
            setUserAvatar(Crisp.sWaitingAvatar);
        }
        if (Crisp.sWaitingCompany != null) {
            setUserCompany(Crisp.sWaitingCompany);
        }
        if (Crisp.sWaitingMail != null) {
            setUserEmail(Crisp.sWaitingMail);
        }
        if (Crisp.sWaitingNickname != null) {
            setUserNickname(Crisp.sWaitingNickname);
        }
        if (Crisp.sWaitingPhone != null) {
            setUserPhone(Crisp.sWaitingPhone);
        }
        if (!Crisp.sWaitingDataBooleans.isEmpty() || !Crisp.sWaitingDataIntegers.isEmpty() || !Crisp.sWaitingDataStrings.isEmpty()) {
            setSessionData();
        }
        if (!Crisp.sWaitingSessionEvents.isEmpty()) {
            sendSessionEvents();
        }
        if (!Crisp.sWaitingSessionSegments.isEmpty()) {
            setSessionSegments(Crisp.sWaitingSessionSegments, Crisp.sWaitingSessionSegmentsOverwrite);
        }
    }

}
