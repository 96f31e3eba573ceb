/*
 * Exercises the push path under Robolectric: CrispNotificationService turns an FCM RemoteMessage
 * into a notification, its tap intent leads through SplashActivity to a conversation task stack,
 * and cancelNotificationForSessions later removes it. The second test checks that device tokens
 * reach the server: the one passed to onNewToken and the one FCMModule fetches at sign-in, each
 * confirmed by the server accepting its removal. Both tests share JVM-wide state, CrispPreferences
 * and the crisp.api.url system property, so they reset or reuse it rather than count on a fresh
 * start.
 */
package im.crisp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;

import im.crisp.app.database.CrispPreferences;
import im.crisp.app.network.rest.CrispAuthenticatedAPIService;
import im.crisp.app.network.rest.CrispHttpClient;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.app.network.serial.reason.CrispAPILoginReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.FCMModule;
import im.crisp.app.ui.activities.ConversationActivity;
import im.crisp.app.ui.activities.SplashActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrispNotificationServiceTest {

    /**
     * Builds a data-only FCM message for StandInServer's website; a null sessionId leaves out
     * session_id, which the service then posts as a visitor announcement instead of a conversation
     * message.
     */
    private static RemoteMessage message(String sessionId) {
        final RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("website_id", StandInServer.WEBSITE_ID)
                .addData("title", "Visitor")
                .addData("body", "Hello");
        return sessionId != null ? builder.addData("session_id", sessionId).build() : builder.build();
    }

    @Test
    public void aPushedMessageOpensItsConversationUnlessItIsOnScreenAndGoesOnceRead() {
        final Application app = RuntimeEnvironment.getApplication();
        // the preferences outlive this test's application in the JVM: make the channels anew
        CrispPreferences.getInstance(app).setNotificationChannelsVersion(0);
        // Must run before anything is posted, so the channel ids the notifications carry already
        // exist on the manager.
        CrispNotificationService.createNotificationChannels(app);
        final CrispNotificationService service = Robolectric.setupService(CrispNotificationService.class);
        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        final ShadowNotificationManager notifications = shadowOf(manager);

        service.onMessageReceived(message(StandInServer.ALICE_SESSION_ID));
        // Notifications are looked up by tag and id: a conversation message is tagged with its
        // session id under id 1, while the visitor announcement further down is tagged with the
        // website id under id 2.
        final Notification notification = notifications.getNotification(StandInServer.ALICE_SESSION_ID, 1);
        assertEquals("messages", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("messages"));
        // The content intent is a PendingIntent; its shadow exposes the saved Intent, which
        // targets SplashActivity with both ids as extras rather than opening ConversationActivity
        // directly.
        final Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(StandInServer.WEBSITE_ID, tapped.getStringExtra("website_id"));
        assertEquals(StandInServer.ALICE_SESSION_ID, tapped.getStringExtra("session_id"));
        // SplashActivity hands the tap's extras to the conversation stack
        final Intent[] stack = CrispNotificationService.createConversationStack(app, tapped.getExtras(),
                tapped.getFlags(), StandInServer.WEBSITE_ID, StandInServer.ALICE_SESSION_ID).getIntents();
        // Index 1 is the conversation screen; index 0 is the screen beneath it in the back stack,
        // which this test does not check.
        assertEquals(ConversationActivity.class.getName(), stack[1].getComponent().getClassName());
        assertEquals(StandInServer.ALICE_SESSION_ID, stack[1].getStringExtra("session_id"));

        CrispNotificationService.cancelNotificationForSessions(app, Collections.singletonList(StandInServer.ALICE_SESSION_ID));
        // Cancelling by session id removes the tag-and-id pair posted above, so the lookup now
        // returns null.
        assertNull(notifications.getNotification(StandInServer.ALICE_SESSION_ID, 1));

        // A message of no conversation announces a visitor
        service.onMessageReceived(message(null));
        assertEquals("visitors", notifications.getNotification(StandInServer.WEBSITE_ID, 2).getChannelId());
        // Clears the visitor notification so that the size check below counts only what Bob's
        // message posts.
        manager.cancelAll();

        // With Bob's conversation marked as opened, the service posts nothing for his message,
        // leaving zero notifications.
        CrispPreferences.getInstance(app).setConversationOpened(StandInServer.BOB_SESSION_ID);
        service.onMessageReceived(message(StandInServer.BOB_SESSION_ID));
        assertEquals(0, notifications.size());
    }

    @Test
    public void aNewTokenAndTheTokenAtSignInAreRegisteredWithTheSession() throws Exception {
        // CrispAPI reads the address once: a stand-in another test started is reused
        if (System.getProperty("crisp.api.url") == null) {
            System.setProperty("crisp.api.url", StandInServer.start().getBaseURL());
        }
        final Application app = RuntimeEnvironment.getApplication();
        // Single-element arrays let the anonymous listener and the lambda below hand results back
        // to the test thread.
        final CrispAPILoginData[] session = {null};
        // Login completes asynchronously; only onSessionCreated records anything, so any other
        // outcome leaves session[0] null and the assertion below fails.
        CrispStore.getInstance(app).login("operator@example.com", "operator-password", new CrispStore.LoginListener() {
            @Override
            public void onSessionCreated(@NonNull CrispAPILoginData data) {
                session[0] = data;
            }

            @Override
            public void onTokenRequired() {
            }

            @Override
            public void onConfirmRequired() {
            }

            @Override
            public void onLoginError(CrispAPILoginReason reason) {
            }
        });
        // Polls for up to ten seconds, idling the main looper every 20 ms so that callbacks the
        // store posts to it run on this thread.
        final long end = System.currentTimeMillis() + 10_000;
        while (session[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(session[0]);

        // The stand-in server only removes a provider it holds
        final CrispAuthenticatedAPIService api = new Retrofit.Builder()
                .baseUrl(System.getProperty("crisp.api.url"))
                .client(CrispHttpClient.buildAuthenticatedClient(app, session[0].generateAuthorizationHeader()))
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.get()))
                .build()
                .create(CrispAuthenticatedAPIService.class);
        // Registration is not awaited here; removeWhenHeld retries until the server holds the
        // token, which shows onNewToken sent it.
        Robolectric.setupService(CrispNotificationService.class).onNewToken("token-1");
        assertTrue(removeWhenHeld(api, "token-1"));

        // Signing in registers the device's own token
        FCMModule.onLogin();
        // getToken answers through a callback that fills token[0] only once the main looper is
        // idled.
        final String[] token = {null};
        FCMModule.getToken((t) -> token[0] = t);
        // Without this idle token[0] would still be null when its removal is attempted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(removeWhenHeld(api, token[0]));
    }

    /**
     * Retries every 20 ms for up to ten seconds, returning true on the first successful removal
     * and false on timeout, which makes the caller's assertTrue fail.
     */
    private static boolean removeWhenHeld(CrispAuthenticatedAPIService api, String token) throws Exception {
        final long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            if (api.removeNotificationProvider(token).execute().isSuccessful()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
