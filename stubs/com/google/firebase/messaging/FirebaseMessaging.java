/*
 * Stand-in for the token part of Firebase Cloud Messaging: com.google.firebase.messaging.FirebaseMessaging
 * from firebase-messaging, whose other classes (FirebaseMessagingService, RemoteMessage) stay the real
 * ones. The real class needs a configured FirebaseApp and Google's servers to issue a registration
 * token; this one issues a random token, the same for the life of the process. Only the members the
 * app calls.
 */
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    @NonNull
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    @NonNull
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
