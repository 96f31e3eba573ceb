package im.crisp.app.store;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.crisp.app.CrispApplication;
import im.crisp.app.CrispNotificationService;
import im.crisp.app.database.CrispPreferences;
import im.crisp.app.database.repositories.CrispConversationRepository;
import im.crisp.app.database.repositories.CrispMessageRepository;
import im.crisp.app.network.bus.TextTranslatedEvent;
import im.crisp.app.network.bus.bucket.BucketURLErrorEvent;
import im.crisp.app.network.bus.bucket.BucketURLSuccessEvent;
import im.crisp.app.network.bus.message.MessageTranslatedEvent;
import im.crisp.app.network.rest.BucketURLUploadAsyncTask;
import im.crisp.app.network.rest.CrispAPI;
import im.crisp.app.network.serial.body.CrispAPIBucketURLGenerateBody;
import im.crisp.app.network.serial.body.CrispAPINotificationSettingsUpdateBody;
import im.crisp.app.network.serial.body.CrispAPITranslateBody;
import im.crisp.app.network.serial.body.CrispAPIUserProfileUpdateBody;
import im.crisp.app.network.serial.data.CrispAPINotificationSettingsData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageAudioContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageFileContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageTextContent;
import im.crisp.app.network.serial.events.inbound.BucketURLGeneratedEvent;
import im.crisp.app.network.serial.events.inbound.TranslationProcessedEvent;
import im.crisp.app.network.serial.reason.CrispAPIBatchReadReason;
import im.crisp.app.network.serial.reason.CrispAPIBatchResolveReason;
import im.crisp.app.network.serial.reason.CrispAPIBucketURLGenerateReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageSendReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationProviderAddReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationProviderRemoveReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIReason;
import im.crisp.app.network.serial.reason.CrispAPITranslateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileUpdateReason;
import im.crisp.app.network.socket.CrispSocket;
import im.crisp.app.store.CrispStore.BucketURLListener.BucketURLError;
import im.crisp.app.utils.AmplitudeWrapper;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CrispStore {

    private static final String LOG_TAG = "STORE";

    public interface UserProfileUpdateListener {

        void onUserProfileUpdated(CrispAPIUserProfileData data);

        void onUserProfileUpdateError(CrispAPIUserProfileUpdateReason reason);
    }

    public interface MessageSendListener {

        void onMessageStored(CrispAPIMessageData message);

        void onMessageSent(CrispAPIMessageData message, Long timestamp);

        void onMessageSentError(CrispAPIMessageData message, Long timestamp, CrispAPIMessageSendReason reason);
    }

    public interface BucketURLListener {

        enum BucketURLError {
            LAUNCH,
            RETRIEVE,
            UNSUPPORTED,
            LIMIT_EXCEEDED,
            SERVER,
        }

        void onBucketURLSuccess();

        void onBucketURLError(BucketURLError error);
    }

    public interface MessageUpdateListener {

        void onMessageStored(CrispAPIMessageData message);

        void onMessageUpdated(CrispAPIMessageData message);

        void onMessageUpdateError(CrispAPIMessageData message, CrispAPIMessageUpdateReason reason);
    }

    public interface BatchReadListener {

        void onBatchRead(List<String> sessionIds);

        void onBatchReadError(CrispAPIBatchReadReason reason);
    }

    public interface BatchResolveListener {

        void onBatchResolved(List<String> sessionIds);

        void onBatchResolveError(CrispAPIBatchResolveReason reason);
    }

    public interface NotificationSettingsListener {

        void onNotificationSettingsResolved(CrispAPINotificationSettingsData data);

        void onNotificationSettingsError(CrispAPINotificationSettingsReason reason);
    }

    public interface NotificationSettingsUpdateListener {

        void onNotificationSettingsUpdated(CrispAPINotificationSettingsData data);

        void onNotificationSettingsUpdateError(CrispAPINotificationSettingsUpdateReason reason);
    }

    /**
     * Guards the single upload slot: currentBucketURLBody and the three current listeners. While
     * currentBucketURLBody is non-null, new uploadAttachment and uploadAvatar calls return without
     * any callback.
     */
    private final Object uploadLock = new Object();
    private HashMap<String, PendingTranslation> pendingTranslations = new HashMap<>();

    private CrispAPIBucketURLGenerateBody currentBucketURLBody;
    private BucketURLListener currentBucketURLListener;
    private MessageSendListener currentMessageSendListener;
    private UserProfileUpdateListener currentUserProfileUpdateListener;

    private final Context appContext;

    /**
     * Session-clearing errors are swallowed; the listener is only called for other errors.
     */
    public final void onBatchReadError(CrispAPIBatchReadReason reason, BatchReadListener listener) {
        if (onAuthenticatedError(reason)) {
            // Ignore
        } else {
            // Resume thread
            runOnUIThread(() -> listener.onBatchReadError(reason));
        }
    }

    /**
     * Passes null sessionIds in place of a list of sessions.
     */
    public final void resolveAllConversations(String websiteId, BatchResolveListener listener) {
        resolveConversations(websiteId, null, listener);
    }

    public final void resolveConversations(String websiteId, List<String> sessionIds, BatchResolveListener listener) {
        runOnRESTThread(() -> CrispAPI.resolveConversations(appContext, websiteId, sessionIds, listener));
    }

    /**
     * The database update runs first. If it fails, the listener gets a resolve error with code 0,
     * built locally, and no notifications are cancelled.
     */
    public final void onBatchResolved(String websiteId, List<String> sessionIds, BatchResolveListener listener) {
        runOnDbThread(() -> {
            if (CrispConversationRepository.resolveConversations(websiteId, sessionIds)) {
                runOnUIThread(() -> listener.onBatchResolved(sessionIds));
                // Notifications for the resolved sessions are cancelled after the UI callback is
                // queued, and only on database success.
                CrispNotificationService.cancelNotificationForSessions(appContext, sessionIds);
            } else {
                runOnUIThread(() -> listener.onBatchResolveError(new CrispAPIBatchResolveReason(0)));
            }
        });
    }

    public final void onBatchResolveError(CrispAPIBatchResolveReason reason, BatchResolveListener listener) {
        if (onAuthenticatedError(reason)) {
            // Ignore
        } else {
            runOnUIThread(() -> listener.onBatchResolveError(reason));
        }
    }

    public final void searchGifs(String query) {
        runOnRESTThread(() -> CrispAPI.gifs(appContext, query));
    }

    /**
     * A non-null body means the slot is taken. Callers that need a consistent check-and-claim must
     * hold uploadLock, as the upload methods do.
     */
    public final boolean isUploading() {
        return currentBucketURLBody != null;
    }

    public final void uploadAttachment(CrispAPIBucketURLGenerateBody bucketURLBody,
            BucketURLListener bucketURLListener, MessageSendListener messageSendListener) {
        // Only one upload at a time
        synchronized (uploadLock) {
            // A second upload started while one is pending is dropped silently. Neither listener
            // is called, so callers should check isUploading first.
            if (isUploading()) {
                return;
            }

            currentBucketURLBody = bucketURLBody;
            currentBucketURLListener = bucketURLListener;
            currentMessageSendListener = messageSendListener;
        }

        FirebaseCrashlytics.getInstance().log("CrispStore - uploadAttachment: " + bucketURLBody.toJson());

        // If the socket for this website is not connected, generateBucketURL is not called here.
        // The slot still stays claimed with this body until a generated URL or an error clears it.
        runOnSocketThread(() -> {
            if (CrispSocket.isSocketConnected(bucketURLBody.getWebsiteId())) {
                runOnRESTThread(() -> {
                    FirebaseCrashlytics.getInstance().log("RESTThread - uploadAttachment: " + bucketURLBody.getId());
                    CrispAPI.generateBucketURL(appContext, bucketURLBody);
                });
            } else {
                FirebaseCrashlytics.getInstance().log("SocketThread - uploadAttachment: postpone generateBucketURL " + bucketURLBody.getId());
            }
        });
    }

    public final void uploadAvatar(CrispAPIBucketURLGenerateBody bucketURLBody,
            BucketURLListener bucketURLListener, UserProfileUpdateListener userProfileUpdateListener) {
        // Only one upload at a time
        synchronized (uploadLock) {
            if (isUploading()) {
                return;
            }

            currentBucketURLBody = bucketURLBody;
            currentBucketURLListener = bucketURLListener;
            currentUserProfileUpdateListener = userProfileUpdateListener;
        }

        FirebaseCrashlytics.getInstance().log("CrispStore - uploadAvatar: " + bucketURLBody.toJson());

        runOnSocketThread(() -> {
            // This check takes no website id, unlike the attachment path, which checks the socket
            // of the body's website.
            if (CrispSocket.isSocketConnected()) {
                runOnRESTThread(() -> {
                    FirebaseCrashlytics.getInstance().log("RESTThread - uploadAvatar: " + bucketURLBody.getId());
                    CrispAPI.generateBucketURL(appContext, bucketURLBody);
                });
            } else {
                FirebaseCrashlytics.getInstance().log("SocketThread - uploadAvatar: postpone generateBucketURL " + bucketURLBody.getId());
            }
        });
    }

    /**
     * Code -1 is mapped to UNSUPPORTED. Any other server code, including positive HTTP-style
     * codes, is mapped to SERVER.
     */
    public final void onBucketURLError(CrispAPIBucketURLGenerateReason reason) {
        final BucketURLError bucketURLError;

        // Get error code
        if (reason.getCode() != -1) {
            bucketURLError = BucketURLError.SERVER;
        } else {
            bucketURLError = BucketURLError.UNSUPPORTED;
        }

        onBucketURLError(bucketURLError);
    }

    /**
     * Always frees the slot, even if no upload was pending. The body and listener may then be
     * null, which the logging and the fallback below allow for.
     */
    public final void onBucketURLError(BucketURLError error) {
        final CrispAPIBucketURLGenerateBody bucketURLBody;
        final BucketURLListener bucketURLListener;

        // Reset pending upload
        synchronized (uploadLock) {
            bucketURLBody = currentBucketURLBody;
            currentBucketURLBody = null;
            bucketURLListener = currentBucketURLListener;
            currentBucketURLListener = null;
            currentMessageSendListener = null;
            currentUserProfileUpdateListener = null;
        }

        FirebaseCrashlytics.getInstance().log("CrispStore - onBucketURLError: "
            + (bucketURLBody != null ? bucketURLBody.getId() : null) + " (" + error.name() + ")");

        // Resume UI thread
        runOnUIThread(() -> {
            FirebaseCrashlytics.getInstance().log("UIThread - onBucketURLError: "
                + (bucketURLBody != null ? bucketURLBody.getId() : null) + " (" + error.name() + ")");

            // With no listener left, the error is still delivered through the EventBus, and the
            // missing listener is recorded as a non-fatal exception.
            if (bucketURLListener != null) {
                bucketURLListener.onBucketURLError(error);
            } else {
                EventBus.getDefault().post(new BucketURLErrorEvent(error));
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke interface method 'CrispStore$BucketURLListener.onBucketURLError' on a null object reference"));
            }
        });
    }

    private void onBucketURLGenerated(BucketURLGeneratedEvent event) {
        final URL downloadURL;
        final CrispAPIBucketURLGenerateBody bucketURLBody;
        final BucketURLListener bucketURLListener;
        final MessageSendListener messageSendListener;
        final UserProfileUpdateListener userProfileUpdateListener;

        // The event is only accepted if it matches the upload that currently holds the slot. A
        // late or foreign URL event is dropped, so it cannot attach URLs to a newer upload. The
        // body and listeners are copied here, under the lock, so later resets of the fields cannot
        // null them out for the work that follows.
        synchronized (uploadLock) {
            if (currentBucketURLBody == null || !event.matches(currentBucketURLBody)) {
                // Generated URL is not for currently active bucket; ignore
                return;
            }

            downloadURL = event.getDownloadURL();
            URL uploadURL = event.getUploadURL();
            // The generated URLs are stored on the shared body while still under the lock, before
            // any other thread can clear or replace the slot.
            currentBucketURLBody.setGeneratedURLs(downloadURL, uploadURL);
            bucketURLBody = currentBucketURLBody;
            bucketURLListener = currentBucketURLListener;
            messageSendListener = currentMessageSendListener;
            userProfileUpdateListener = currentUserProfileUpdateListener;
        }

        FirebaseCrashlytics.getInstance().log("CrispStore - onBucketURLGenerated: " + event.toJson());

        runOnRESTThread(() -> {
            FirebaseCrashlytics.getInstance().log("RESTThread - onBucketURLGenerated: " + event.toJson());

            if (event.isSupported()) {
                // Both this check and the unsupported branch below go through onBucketURLError,
                // which frees the slot. A refused file therefore never blocks later uploads.
                if (event.exceedsSizeLimit(bucketURLBody.getSize())) {
                    // Limit exceeded?
                    onBucketURLError(BucketURLError.LIMIT_EXCEEDED);
                } else {
                    // Start uploading the file
                    new BucketURLUploadAsyncTask(bucketURLBody).execute(appContext, new BucketURLUploadAsyncTask.Callback<Integer>() {
                        @Override
                        public void onSuccess() {
                            // Reset pending upload
                            synchronized (uploadLock) {
                                currentBucketURLBody = null;
                                currentBucketURLListener = null;
                                currentMessageSendListener = null;
                                currentUserProfileUpdateListener = null;
                            }

                            FirebaseCrashlytics.getInstance().log("BucketURLUploadAsyncTask - onSuccess: " + bucketURLBody.getId());

                            // Resume UI thread
                            runOnUIThread(() -> {
                                FirebaseCrashlytics.getInstance().log("UIThread - onBucketURLSuccess: " + bucketURLBody.getId());

                                // Same fallback as the error path: post on the EventBus and record
                                // the missing listener.
                                if (bucketURLListener != null) {
                                    // Update registered delegate
                                    bucketURLListener.onBucketURLSuccess();
                                } else {
                                    EventBus.getDefault().post(new BucketURLSuccessEvent());
                                    FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke interface method 'CrispStore$BucketURLListener.onBucketURLSuccess' on a null object reference"));
                                }
                            });

                            // The follow-up message or profile update uses the listeners captured
                            // at generation time, not the fields, which have just been cleared.
                            switch (bucketURLBody.getNamespace()) {
                                case UPLOAD -> {
                                    // Send upload event via the proper content according to namespace
                                    final String mimetype = bucketURLBody.getMimeType();
                                    final CrispAPIMessageContent content;

                                    // Only this exact MIME type is sent as audio with a duration.
                                    // Every other type, including other audio types, goes out as a
                                    // file message with its name.
                                    if ("audio/x-m4a".equals(mimetype)) {
                                        // Send audio
                                        content = new CrispAPIMessageAudioContent(downloadURL, bucketURLBody.getDuration());
                                    } else {
                                        // Send file
                                        String name = bucketURLBody.getName();

                                        content = new CrispAPIMessageFileContent(name, downloadURL, mimetype);
                                    }

                                    CrispAPIMessageData data;

                                    data = CrispAPIMessageData.operatorMessage(bucketURLBody.getWebsiteId(),
                                        bucketURLBody.getSessionid(),
                                        content,
                                        bucketURLBody.getUser());
                                    sendMessage(data, messageSendListener);
                                }

                                case AVATAR -> {
                                    // Send avatar update with the corresponding namespace data
                                    CrispAPIUserProfileUpdateBody body = CrispAPIUserProfileUpdateBody.avatar(downloadURL.toString());
                                    updateUserProfile(body, userProfileUpdateListener);
                                }

                                default -> {
                                }
                            }
                        }

                        @Override
                        public void onError(Integer errorCode) {
                            FirebaseCrashlytics.getInstance().log("BucketURLUploadAsyncTask - onError: " + bucketURLBody.getId() + " (" + errorCode + ")");

                            BucketURLError bucketURLError;

                            // An upload error code of 512 is reported as SERVER. Every other code,
                            // including ordinary HTTP failures, is reported as RETRIEVE.
                            if (errorCode == 512) {
                                bucketURLError = BucketURLError.SERVER;
                            } else {
                                bucketURLError = BucketURLError.RETRIEVE;
                            }

                            onBucketURLError(bucketURLError);
                        }
                    });
                }
            } else {
                // File type not supported
                onBucketURLError(BucketURLError.UNSUPPORTED);
            }
        });
    }

    public final void translate(CrispAPIMessageData data, String fromLocale, String toLocale) {
        translateThenSend(data, fromLocale, toLocale, null);
    }

    /**
     * The message content must be a CrispAPIMessageTextContent, otherwise the cast throws. A null
     * listener makes this a local-only translation that is stored but not sent.
     */
    public final void translateThenSend(CrispAPIMessageData data, String fromLocale, String toLocale,
            MessageSendListener listener) {
        String text = ((CrispAPIMessageTextContent) data.getContent()).getText();
        CrispAPITranslateBody body = new CrispAPITranslateBody(text, fromLocale, toLocale);

        // Keep track of the translation until its result comes back
        pendingTranslations.put(body.getId(), new PendingTranslation(data, fromLocale, toLocale, listener));

        runOnRESTThread(() -> CrispAPI.translate(appContext, data.getWebsiteId(), body));
    }

    public final void translateThenUpdate(CrispAPIMessageData data, CrispAPIMessageTextContent content,
            String fromLocale, String toLocale, MessageUpdateListener listener) {
        String text = content.getText();
        CrispAPITranslateBody body = new CrispAPITranslateBody(text, fromLocale, toLocale);

        // The separate content is kept because the update path translates this content, not the
        // message's own content.
        pendingTranslations.put(body.getId(), new PendingTranslation(data, content, fromLocale, toLocale, listener));

        runOnRESTThread(() -> CrispAPI.translate(appContext, data.getWebsiteId(), body));
    }

    public final void translate(CrispAPIMessageData data, String text, String fromLocale, String toLocale) {
        CrispAPITranslateBody body = new CrispAPITranslateBody(text, fromLocale, toLocale);

        // A text-only entry with no message, so its result is posted as a TextTranslatedEvent
        // rather than stored. The message is used here only for its website id.
        pendingTranslations.put(body.getId(), new PendingTranslation(text, fromLocale, toLocale));

        runOnRESTThread(() -> CrispAPI.translate(appContext, data.getWebsiteId(), body));
    }

    /**
     * An unknown transId does nothing. For a known one, the entry is removed whether or not any
     * listener was told.
     */
    public final void onTranslationError(String transId, CrispAPITranslateReason reason) {
        // Fetch translation info
        PendingTranslation pendingTranslation = pendingTranslations.get(transId);

        // Process pending translation
        if (pendingTranslation != null) {
            // A session-clearing error (-3) notifies no listener. The pending send or update is
            // simply dropped along with the entry.
            if (onAuthenticatedError(reason)) {
                // Ignore
            } else {
                // Resume as failed send
                final MessageSendListener sendListener = pendingTranslation.getSendListener();
                final MessageUpdateListener updateListener = pendingTranslation.getUpdateListener();

                if (sendListener != null) {
                    // A failed translation is reported as a send error with code -30 and a null
                    // timestamp, so the send is not attempted.
                    runOnUIThread(() -> sendListener.onMessageSentError(
                        pendingTranslation.getMessage(),
                        null,
                        new CrispAPIMessageSendReason(-30)
                    ));
                }

                // Resume as failed update
                if (updateListener != null) {
                    runOnUIThread(() -> updateListener.onMessageUpdateError(
                        pendingTranslation.getMessage(),
                        new CrispAPIMessageUpdateReason(-30)
                    ));
                }
            }

            // Remove pending translation
            pendingTranslations.remove(transId);
        }
    }

    /**
     * Branch order matters. A send listener wins over an update listener; with neither, the
     * translation is saved alongside the original text instead of replacing it.
     */
    private void onTranslationProcessed(TranslationProcessedEvent event) {
        final String transId = event.getId();

        // Fetch translation info
        PendingTranslation pendingTranslation = pendingTranslations.get(transId);

        // Process pending translation
        if (pendingTranslation != null) {
            final CrispAPIMessageData data = pendingTranslation.getMessage();
            final String sourceText = pendingTranslation.getText();

            if (data != null) {
                final MessageSendListener sendListener = pendingTranslation.getSendListener();
                final MessageUpdateListener updateListener = pendingTranslation.getUpdateListener();

                CrispAPIMessageTextContent content;

                // Only update entries carry their own content. For sends and local-only entries,
                // the message's content is cast to text content.
                if (updateListener != null) {
                    // Update existing message (local-only)
                    content = pendingTranslation.getContent();
                } else {
                    // Use the message's own content
                    content = (CrispAPIMessageTextContent) data.getContent();
                }

                String translatedText = event.getText();
                String sourceLocale = pendingTranslation.getFromLocale();
                String targetLocale = pendingTranslation.getToLocale();

                if (sendListener != null) {
                    // Set translated text and send message
                    content.setText(translatedText);
                    // The message is flagged as translated before sending, and the analytics tag
                    // is tracked once.
                    data.setTranslated(true);
                    AmplitudeWrapper.getInstance().trackOnce(AmplitudeWrapper.Tag.SENDING_MESSAGE_TRANSLATED);
                    sendMessage(data, sendListener);
                } else if (updateListener != null) {
                    // Set translated text and update message
                    content.setText(translatedText);
                    updateMessage(data, content, updateListener);
                } else {
                    // Store translation (local-only)
                    content.setTranslation(sourceLocale, targetLocale, translatedText);
                    // Update message
                    runOnDbThread(() -> {
                        // The translated event is posted only if the database insert reports
                        // success.
                        if (CrispMessageRepository.insert(data)) {
                            EventBus.getDefault().post(new MessageTranslatedEvent(data));
                        }
                    });
                }
            } else if (sourceText != null) {
                String translatedText = event.getText();
                EventBus.getDefault().post(new TextTranslatedEvent(translatedText));
            }

            // Remove pending translation
            pendingTranslations.remove(transId);
        }
    }

    /**
     * The listener may be called twice: once at once with cached settings, and again when a fetch
     * completes. No fetch happens if a cache exists and mustBeFetched is false.
     */
    public final void getNotificationSettings(NotificationSettingsListener listener) {
        CrispAPINotificationSettingsData data = CrispAPINotificationSettingsData.get();

        // Serve cached settings first
        if (data != null) {
            runOnUIThread(() -> listener.onNotificationSettingsResolved(data));
        }

        if (data == null || CrispAPINotificationSettingsData.mustBeFetched()) {
            runOnRESTThread(() -> CrispAPI.getNotificationSettings(appContext, listener));
        }
    }

    public final void onNotificationSettingsResolved(CrispAPINotificationSettingsData data,
            NotificationSettingsListener listener) {
        // The settings are cached and the sound preference is copied before marking them fetched.
        // The listener then sees the same data that was stored.
        CrispAPINotificationSettingsData.set(data);
        CrispPreferences.getInstance().setNotificationPlaySound(data.isSounds());
        CrispAPINotificationSettingsData.setFetched();

        runOnUIThread(() -> listener.onNotificationSettingsResolved(data));
    }

    public final void onNotificationSettingsError(CrispAPINotificationSettingsReason reason,
            NotificationSettingsListener listener) {
        if (onAuthenticatedError(reason)) {
            // Ignore
        } else {
            runOnUIThread(() -> listener.onNotificationSettingsError(reason));
        }
    }

    public final void updateNotificationSettings(CrispAPINotificationSettingsUpdateBody body,
            NotificationSettingsUpdateListener listener) {
        runOnRESTThread(() -> CrispAPI.updateNotificationSettings(appContext, body, listener));
    }

    public final void onNotificationSettingsUpdated(CrispAPINotificationSettingsUpdateBody body,
            NotificationSettingsUpdateListener listener) {
        // The listener gets the whole cached settings after the partial update is merged, not the
        // update body itself.
        CrispAPINotificationSettingsData.update(body);
        CrispAPINotificationSettingsData data = CrispAPINotificationSettingsData.get();

        runOnUIThread(() -> listener.onNotificationSettingsUpdated(data));
    }

    public final void onNotificationSettingsUpdateError(CrispAPINotificationSettingsUpdateReason reason,
            NotificationSettingsUpdateListener listener) {
        if (onAuthenticatedError(reason)) {
            // Ignore
        } else {
            runOnUIThread(() -> listener.onNotificationSettingsUpdateError(reason));
        }
    }

    public final void addNotificationProvider(String token) {
        runOnRESTThread(() -> CrispAPI.addNotificationProvider(appContext, token));
    }

    /**
     * Errors from adding or removing a notification provider are only logged, or clear the session
     * on -3. No caller is notified.
     */
    public final void onNotificationAddError(CrispAPINotificationProviderAddReason reason) {
        onAuthenticatedError(reason);
    }

    public final void onNotificationRemoveError(CrispAPINotificationProviderRemoveReason reason) {
        onAuthenticatedError(reason);
    }

    // Returns true when the error cleared the session (code -3)
    private boolean onAuthenticatedError(CrispAPIReason reason) {
        // Every reason passed here is logged, whatever its code.
        Log.e(LOG_TAG, "ERROR: " + reason.getCode() + " (" + reason.getValue() + ")");

        // Code -3 clears the session. Callers treat a true result as already handled and skip
        // their own error callback.
        if (reason.getCode() == -3) {
            clearSession();
            return true;
        }

        return false;
    }

    private static boolean runOnUIThread(Runnable runnable) {
        return CrispApplication.runOnUIThread(runnable);
    }
}
