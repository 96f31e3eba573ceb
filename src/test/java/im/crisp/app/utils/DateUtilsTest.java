/*
 * Checks DateUtils.shouldHideMessage: a 60-day-old message is hidden only when the second argument
 * is false, and a 2-day-old one is not hidden; both dates are relative to now, so the result holds
 * on any day.
 */
package im.crisp.app.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtilsTest {
    @Test
    public void oldMessagesAreHiddenOnlyWithoutUnlimitedHistory() {
        Date old = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(60));
        Date recent = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));

        assertTrue(DateUtils.shouldHideMessage(old, false));
        assertFalse(DateUtils.shouldHideMessage(old, true));
        assertFalse(DateUtils.shouldHideMessage(recent, false));
    }
}
