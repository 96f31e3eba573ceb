/*
 * Process-wide analytics stub: a lazily created singleton keeps the signed-in user id and a set of
 * once-only tags, and writes each tracked event to the log with the current user id. Every method
 * that touches state is synchronized on the instance, so trackOnce's check-and-add and reset never
 * interleave.
 */
package im.crisp.app.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumSet;
import java.util.Set;

/**
 * Analytics entry point of the app. No analytics service is bundled, so the wrapper keeps the
 * signed-in user id and logs the events it is given.
 */
public final class AmplitudeWrapper {

    private static final String LOG_TAG = "Amplitude";

    /**
     * Created on the first getInstance call; the static synchronized getter keeps two threads from
     * each creating one.
     */
    private static AmplitudeWrapper instance;

    /**
     * Tags already sent through trackOnce since the last reset.
     */
    private final Set<Tag> trackedOnce = EnumSet.noneOf(Tag.class);

    /**
     * Null until setUserId is called and again after reset; then logged as null.
     */
    @Nullable
    private String userId;

    private AmplitudeWrapper() {}

    @NonNull
    public static synchronized AmplitudeWrapper getInstance() {
        if (instance == null) instance = new AmplitudeWrapper();
        return instance;
    }

    /**
     * Same instance as getInstance(); the context is not needed as no service is started.
     */
    @NonNull
    public static AmplitudeWrapper getInstance(@NonNull Context context) {
        return getInstance();
    }

    public synchronized void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    public synchronized void track(@NonNull Tag tag) {
        Log.i(LOG_TAG, "Event " + tag + " (user: " + userId + ")");
    }

    /**
     * Tracks the tag the first time only, until the next reset.
     */
    public synchronized void trackOnce(@NonNull Tag tag) {
        // Set.add returns false for a tag already present, so repeats are dropped until reset
        // clears the set.
        if (trackedOnce.add(tag)) {
            track(tag);
        }
    }

    /**
     * Forgets the user and the tags tracked once, as on logout.
     */
    public synchronized void reset() {
        userId = null;
        trackedOnce.clear();
    }

    public enum Tag {
        LOGGED_IN,
        USER_PROFILE_AVATAR_SET,
        SENDING_MESSAGE_TRANSLATED
    }
}
