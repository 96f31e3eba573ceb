/*
 * Fetches this device's Firebase Cloud Messaging token and, after login, gives it to the shared
 * CrispStore as a notification provider. onLogin goes through getToken, so both share the same
 * rule of a token or null, and a failed fetch ends silently with nothing registered.
 */
package im.crisp.app.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessaging;

import im.crisp.app.store.CrispStore;

/**
 * The push token of this device (Firebase Cloud Messaging). A token renewed later reaches the store
 * through CrispNotificationService.onNewToken.
 */
public final class FCMModule {

    public interface TokenListener {
        void onTokenResolved(@Nullable String token);
    }

    /**
     * Registers the device for push notifications once a session exists.
     */
    public static void onLogin() {
        // A null token, from a failed fetch, is skipped, so nothing is added to the store on this
        // call.
        getToken((token) -> {
            if (token != null) {
                CrispStore.getInstance().addNotificationProvider(token);
            }
        });
    }

    /**
     * The listener runs on the main thread, with null when no token could be had.
     */
    public static void getToken(@NonNull TokenListener listener) {
        // isSuccessful guards getResult, which throws on a failed task, so every failure reaches
        // the listener as null.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener((task) -> listener.onTokenResolved(task.isSuccessful() ? task.getResult() : null));
    }
}
