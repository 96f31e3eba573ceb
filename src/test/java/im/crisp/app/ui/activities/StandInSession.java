/*
 * Test helper shared by the screen tests. start launches StandInServer once per process and
 * publishes its URLs as system properties. signIn logs in through CrispStore's singleton and waits
 * until the websites are listed. await pumps the Robolectric main looper until a condition holds.
 * Because the server and the store session are static, a later test reuses whatever an earlier one
 * left behind, and start must run before the classes that read the properties load; signIn ensures
 * this by calling start first.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.annotation.NonNull;

import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.reason.CrispAPILoginReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;
import im.crisp.app.store.CrispStore;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The stand-in server for the screen tests, and a session on it opened through the app's store.
 */
final class StandInSession {

    private static StandInServer server;

    /**
     * Starts the stand-in once: CrispAPI, the chat SDK's CrispSettings and ImageUtils read its URLs once, when they load.
     */
    static void start() throws IOException {
        // The null check keeps one server for the whole process, since classes already loaded
        // would never see the URLs of a second one.
        if (server == null) {
            server = StandInServer.start();
            System.setProperty("crisp.api.url", server.getBaseURL());
            System.setProperty("crisp.settings.url", server.getSettingsURL());
            System.setProperty("crisp.image.url", server.getImageURL());
        }
    }

    /**
     * Signs in as the seeded operator and lists their websites, as SigninActivity does.
     */
    static void signIn() throws Exception {
        start();
        // A one-element array lets the anonymous listener set a flag the enclosing method reads,
        // because captured locals must be effectively final.
        final boolean[] listed = {false};
        final CrispStore.WebsitesListener websitesListener = new CrispStore.WebsitesListener() {
            @Override
            public void onWebsitesListed(List<CrispAPIWebsiteData> websites) {
                listed[0] = true;
            }

            @Override
            public void onWebsitesError(CrispAPIWebsitesReason reason) {
                fail("websites: " + reason.getCode());
            }
        };
        CrispStore.getInstance().login("operator@example.com", "operator-password", new CrispStore.LoginListener() {
            @Override
            public void onSessionCreated(@NonNull CrispAPILoginData data) {
                // Websites are fetched only once the session exists, chaining the two calls; every
                // other login outcome fails the test from its callback.
                CrispStore.getInstance().fetchWebsites(websitesListener);
            }

            @Override
            public void onTokenRequired() {
                fail("token required");
            }

            @Override
            public void onConfirmRequired() {
                fail("confirm required");
            }

            @Override
            public void onLoginError(CrispAPILoginReason reason) {
                fail("login: " + reason.getCode());
            }
        });
        await(() -> listed[0]);
    }

    /**
     * Runs the main looper until the store's threads have brought about the condition.
     */
    static void await(@NonNull BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline on the wall clock. Each pass sleeps 20 ms so background threads
        // progress, then idles the main looper so callbacks they posted run. For example, a result
        // arriving after 300 ms is seen on about the fifteenth check.
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
