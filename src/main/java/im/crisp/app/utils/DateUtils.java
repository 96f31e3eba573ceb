/*
 * Decides whether a message is too old to show when the website's history is limited.
 */
package im.crisp.app.utils;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DateUtils {

    /**
     * Age after which messages are hidden when the website has no unlimited history.
     */
    private static final long LIMITED_HISTORY_MS = TimeUnit.DAYS.toMillis(30);

    /**
     * Without unlimited history, messages older than the history limit are hidden.
     */
    public static boolean shouldHideMessage(@NonNull Date timestamp, boolean hasUnlimitedHistory) {
        // Strictly greater, so a message exactly 30 days old still shows; with unlimited history
        // nothing is hidden, whatever the timestamp.
        return !hasUnlimitedHistory && System.currentTimeMillis() - timestamp.getTime() > LIMITED_HISTORY_MS;
    }
}
