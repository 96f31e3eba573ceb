/*
 * Drives the app screen by screen without a device: main points the app's API, settings and image
 * URLs at a freshly started StandInServer, then runs the launch test through JUnit. That test
 * creates the manifest's providers, starts the launcher activity and keeps building whichever
 * activity the last one started until none follows within the hand-over window. The URL properties
 * are set before JUnitCore runs, so the app sees them from its first start.
 */
package im.crisp.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Starts the app on the host: the stand-in server, then, under Robolectric, the app from its
 * manifest and its launcher activity, following each screen it hands over to; prints the screen
 * left showing.
 *
 * <pre>mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=im.crisp.app.Launcher</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * How long a screen may take to hand over (its store calls go to the stand-in server).
     */
    private static final long HAND_OVER_MILLIS = 5_000;

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        final StandInServer server = StandInServer.start();
        System.setProperty("crisp.api.url", server.getBaseURL());
        System.setProperty("crisp.settings.url", server.getSettingsURL());
        System.setProperty("crisp.image.url", server.getImageURL());
        // Runs this class's @Test methods under its RobolectricTestRunner; failures are printed as
        // traces instead of being thrown.
        final Result result = JUnitCore.runClasses(Launcher.class);
        for (final Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The server's and the store's threads would keep the JVM alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        installProviders(context);
        // Starts from the intent the manifest marks as the launcher entry point.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // Each built screen may start another; awaitNextScreen returns that intent, or null once
        // HAND_OVER_MILLIS pass with none, which ends the loop and leaves activity as the last
        // screen built.
        while (intent != null) {
            final Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start and resume, so any start-up code
            // that hands over to another screen runs here.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = awaitNextScreen();
        }
        // Only the most recent dialog is reported, and only while it is still showing.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Showing: " + activity.getClass().getSimpleName()
                + (dialog != null && dialog.isShowing() ? ", with a dialog" : ""));
    }

    /**
     * Robolectric creates the application but not its manifest's providers, which Android creates
     * first: androidx.startup's starts ProcessLifecycleOwner, which CrispApplication watches.
     */
    public static void installProviders(Context context) throws Exception {
        // GET_PROVIDERS is what fills info.providers; each provider is created with its own
        // ProviderInfo from the manifest.
        final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (final ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /**
     * Polls every 20 ms, idling the main looper so posted work runs, then takes the next started
     * intent from the application shadow; getNextStartedActivity consumes it, so each hand-over is
     * followed once.
     */
    private static Intent awaitNextScreen() throws InterruptedException {
        final long end = System.currentTimeMillis() + HAND_OVER_MILLIS;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }
}
