/*
 * Turns data pushes into notifications and builds the intents that lead back into the app.
 * onMessageReceived drops pushes without a website id, and pushes for a conversation the
 * preferences mark as open. Otherwise it posts on the message or visitor channel under a tag of
 * the session or website id. createNotificationChannels must run before posting on Android 8 and
 * later. cancelNotificationForSessions removes message notifications by the same tag and id, and
 * the two intent builders rebuild navigation from the extras.
 */
package im.crisp.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import im.crisp.app.database.CrispPreferences;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.activities.ConversationActivity;
import im.crisp.app.ui.activities.MainActivity;
import im.crisp.app.ui.activities.SplashActivity;
import im.crisp.app.utils.ApiModelHelper;

import java.util.List;
import java.util.Map;

/**
 * Receives the pushed messages and shows them as notifications. A message carries its text under
 * "title" and "body" and its target under "website_id", and "session_id" for a conversation (a
 * message without one announces a visitor). A tap starts SplashActivity with those two as extras,
 * which then opens the conversation stack or the visitors tab.
 */
public final class CrispNotificationService extends FirebaseMessagingService {

    /**
     * The same keys name the push data fields and the intent extras, so the values pass unchanged
     * from the push to SplashActivity to the activities built here.
     */
    private static final String WEBSITE_ID_EXTRA = "website_id";
    private static final String SESSION_ID_EXTRA = "session_id";
    private static final String TITLE_KEY = "title";
    private static final String BODY_KEY = "body";

    /**
     * Ids of the notifications, tagged with the session (messages) or the website (visitors).
     */
    private static final int MESSAGE_NOTIFICATION_ID = 1;
    private static final int VISITOR_NOTIFICATION_ID = 2;

    /**
     * Raised when the channels change: a channel's sound cannot be changed once created.
     */
    private static final int NOTIFICATION_CHANNELS_VERSION = 1;

    @Override
    public void onNewToken(@NonNull String token) {
        // Each new messaging token is handed to the store as a notification provider; the service
        // keeps no copy of it.
        CrispStore.getInstance(getApplicationContext()).addNotificationProvider(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        final Map<String, String> data = message.getData();
        final String websiteId = data.get(WEBSITE_ID_EXTRA);
        final String sessionId = data.get(SESSION_ID_EXTRA);
        // Without a website id there is nothing to open, so the push is dropped without a
        // notification.
        if (websiteId == null) {
            return;
        }

        final CrispPreferences preferences = CrispPreferences.getInstance(this);
        // The operator already reads the conversation on screen
        if (sessionId != null && preferences.isConversationOpened(sessionId)) {
            return;
        }

        final Intent intent = new Intent(this, SplashActivity.class);
        // The notification starts the activity from outside any existing activity, which needs a
        // new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WEBSITE_ID_EXTRA, websiteId);
        // A null session id is still put, so the extra exists but reads back as null.
        intent.putExtra(SESSION_ID_EXTRA, sessionId);
        final String tag = sessionId != null ? sessionId : websiteId;
        // Request codes from the tag's hash keep the PendingIntents of different conversations
        // apart. With FLAG_UPDATE_CURRENT, a second push for the same tag refreshes the extras of
        // the intent already posted.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Conversation messages go to the default channel and visitor announcements to the visitor
        // channel, the two ids createNotificationChannels registers.
        final String channelId = getString(sessionId != null ? R.string.default_notification_channel_id
                : R.string.visitor_notification_channel_id);
        // The body is used twice, as the collapsed one-line text and as the expanded big text, so
        // long messages can be read in full.
        final String body = data.get(BODY_KEY);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(data.get(TITLE_KEY))
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // Below Android 8 the sound is the notification's, above it the channel's
        if (preferences.getNotificationPlaySound()) {
            builder.setSound(getSoundUri(this));
        } else {
            // With the preference off, this notification plays no sound of its own.
            builder.setSilent(true);
        }

        // Tag and id together identify a notification, so a newer push for the same session or
        // website replaces the previous one instead of adding another.
        NotificationManagerCompat.from(this).notify(tag,
                sessionId != null ? MESSAGE_NOTIFICATION_ID : VISITOR_NOTIFICATION_ID, builder.build());
    }

    /**
     * The back stack of a conversation opened from outside: the inbox of its website, then the
     * conversation, which gets the extras of the intent that asked for it.
     */
    @NonNull
    public static TaskStackBuilder createConversationStack(@NonNull Context context, @Nullable Bundle extras, int flags,
                                                           @NonNull String websiteId, @NonNull String sessionId) {
        // The inbox goes first, so Back from the conversation lands in its website's inbox; the
        // caller's flags apply only to this root intent.
        final Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.addFlags(flags);
        mainIntent.putExtra(WEBSITE_ID_EXTRA, websiteId);

        final Intent conversationIntent = new Intent(context, ConversationActivity.class);
        if (extras != null) {
            conversationIntent.putExtras(extras);
        }
        // Set after the extras are copied, so these two ids win over any same-named keys among
        // them.
        conversationIntent.putExtra(WEBSITE_ID_EXTRA, websiteId);
        conversationIntent.putExtra(SESSION_ID_EXTRA, sessionId);

        return TaskStackBuilder.create(context)
                .addNextIntent(mainIntent)
                .addNextIntent(conversationIntent);
    }

    @NonNull
    public static Intent createVisitorsIntent(@NonNull Context context, @NonNull String websiteId) {
        // CLEAR_TASK with NEW_TASK drops the task the app had and starts MainActivity alone, with
        // VISITORS_EXTRA set to true.
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(WEBSITE_ID_EXTRA, websiteId);
        intent.putExtra(MainActivity.VISITORS_EXTRA, true);
        return intent;
    }

    public static void createNotificationChannels(@NonNull Context context) {
        final CrispPreferences preferences = CrispPreferences.getInstance(context);
        // Returns early below Android 8, which has no channels, or once the stored version reaches
        // the current one. Raising the constant makes the next call recreate both channels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || preferences.getNotificationChannelsVersion() >= NOTIFICATION_CHANNELS_VERSION) {
            return;
        }

        // Messages get high importance and visitor announcements default importance; both channels
        // play the bundled chat sound.
        final NotificationChannel messages = ApiModelHelper.createNotificationChannel(
                context.getString(R.string.default_notification_channel_id),
                context.getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
        messages.setDescription(context.getString(R.string.default_notification_channel_desc));
        final NotificationChannel visitors = ApiModelHelper.createNotificationChannel(
                context.getString(R.string.visitor_notification_channel_id),
                context.getString(R.string.visitor_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        messages.setSound(getSoundUri(context), audioAttributes);
        visitors.setSound(getSoundUri(context), audioAttributes);

        final NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(messages);
        manager.createNotificationChannel(visitors);
        // Recorded only after both channels exist, so an exception before this point leaves the
        // version unchanged and the next call tries again.
        preferences.setNotificationChannelsVersion(NOTIFICATION_CHANNELS_VERSION);
    }

    /**
     * Removes the notifications of conversations that were read or closed elsewhere.
     */
    public static void cancelNotificationForSessions(@NonNull Context context, @NonNull List<String> sessionIds) {
        final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        for (final String sessionId : sessionIds) {
            // Cancels with the same session tag and message id used when posting; visitor
            // notifications, tagged by website, are left in place.
            manager.cancel(sessionId, MESSAGE_NOTIFICATION_ID);
        }
    }

    @NonNull
    private static Uri getSoundUri(@NonNull Context context) {
        // Builds an android.resource URI from the package name and the raw resource id, a form
        // both the builder and NotificationChannel accept as a sound.
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/"
                + R.raw.chat_message_receive);
    }
}
