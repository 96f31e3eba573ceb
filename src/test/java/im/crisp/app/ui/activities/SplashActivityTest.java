/*
 * Drives SplashActivity under Robolectric and checks where it routes. With no stored session, the
 * launcher intent leads to SigninActivity. After StandInSession.signIn, it leads to MainActivity.
 * A web-app conversation URL resolves to SplashActivity and starts ConversationActivity for that
 * session. launch builds the activity with a given intent, pumps the main looper until a start is
 * queued, then drains every started intent so the whole hand-off can be inspected. The session
 * lives in CrispStore's singleton for the whole process, so the order clear, check, sign in, check
 * is needed.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theLauncherLeadsToSignInWithoutSessionToMainWithOneAndALinkToItsConversation() throws Exception {
        StandInSession.start();
        // Records com.android.vending, the Play Store's installer package, as this app's
        // installer; GooglePlayServicesUtilsTest shows isInstalledFromStore accepts only that
        // value.
        shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), null, "com.android.vending");
        // A session an earlier test of this process opened
        CrispStore.getInstance().clearSession();
        assertEquals(SigninActivity.class.getName(), launch(launcher()).get(0).getComponent().getClassName());

        StandInSession.signIn();
        assertEquals(MainActivity.class.getName(), launch(launcher()).get(0).getComponent().getClassName());

        // A conversation link of the web app opens the conversation (above the main screen)
        final Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse(StringUtils.conversationURL(StandInServer.WEBSITE_ID, StandInServer.BOB_SESSION_ID)));
        // Checks the manifest routes this URL to SplashActivity before launching it, so a routing
        // change fails here rather than later.
        assertEquals(SplashActivity.class.getName(), context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The link may start more than one screen, so any started intent naming
        // ConversationActivity with a session_id extra equal to BOB_SESSION_ID passes.
        assertTrue(launch(link).stream().anyMatch(next -> ConversationActivity.class.getName().equals(next.getComponent().getClassName())
                && StandInServer.BOB_SESSION_ID.equals(next.getStringExtra("session_id"))));
    }

    private Intent launcher() {
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher entry stops being SplashActivity, since both
        // launcher checks rely on it.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Opens SplashActivity with the intent; returns the screens it hands over to.
     */
    private List<Intent> launch(Intent intent) throws InterruptedException {
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup()) {
            final ShadowActivity shadow = shadowOf(controller.get());
            // SplashActivity may decide on the store's threads, so the main looper is pumped until
            // at least one activity start is queued, for up to ten seconds.
            StandInSession.await(() -> shadow.peekNextStartedActivity() != null);
            final List<Intent> started = new ArrayList<>();
            // getNextStartedActivity removes each intent from the shadow's queue, so looping until
            // null collects all of them in start order.
            for (Intent next = shadow.getNextStartedActivity(); next != null; next = shadow.getNextStartedActivity()) {
                started.add(next);
            }
            return started;
        }
    }
}
