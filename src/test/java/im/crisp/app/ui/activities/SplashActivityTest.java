package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import im.crisp.app.store.CrispStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theLauncherLeadsToSignInWithoutSessionAndToMainWithOne() throws Exception {
        StandInSession.start();
        shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), null, "com.android.vending");
        // A session an earlier test of this process opened
        CrispStore.getInstance().clearSession();
        assertEquals(SigninActivity.class.getName(), launch());

        StandInSession.signIn();
        assertEquals(MainActivity.class.getName(), launch());
    }

    /**
     * Opens the manifest's launcher activity; returns the screen it hands over to.
     */
    private String launch() throws InterruptedException {
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup()) {
            final ShadowActivity shadow = shadowOf(controller.get());
            final Intent[] next = {null};
            StandInSession.await(() -> (next[0] = shadow.getNextStartedActivity()) != null);
            return next[0].getComponent().getClassName();
        }
    }
}
