/*
 * Holds the shared Gson configuration: custom adapters for dates, URIs, intents, participants and
 * message types, plus factories that adjust ChatMessage, settings and send events. Three Gson
 * instances are built from one builder. They differ only in which field modifiers are skipped and
 * in pretty printing, and callers pick one through the static getters.
 */
package im.crisp.client.internal.network.serial;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.ChatSessionState.Intent.FeedbackIntent;
import im.crisp.client.internal.data.ChatSessionState.Intent.GameIntent;
import im.crisp.client.internal.data.ChatSessionState.Intent.IdentityIntent;
import im.crisp.client.internal.data.Participant;
import im.crisp.client.internal.network.events.inbound.MessageReceivedEvent;
import im.crisp.client.internal.network.events.inbound.MessageSentEvent;
import im.crisp.client.internal.network.events.inbound.MessageUpdatedEvent;

import java.lang.reflect.Modifier;
import java.util.Date;

public final class GsonUtils {

    // Define all custom adapters
    private static final GsonBuilder gsonBuilder = new GsonBuilder()
        .registerTypeAdapter(ChatMessage.class, new ChatMessageTypeAdapter())
        .registerTypeAdapter(Date.class, new DateTypeAdapter())
        .registerTypeAdapter(GameIntent.class, new GameIntentTypeAdapter())
        .registerTypeAdapter(FeedbackIntent.class, new FeedbackIntentTypeAdapter())
        .registerTypeAdapter(IdentityIntent.class, new IdentityIntentTypeAdapter())
        .registerTypeAdapter(MessageReceivedEvent.class, new MessageReceivedEventTypeAdapter())
        .registerTypeAdapter(MessageSentEvent.class, new MessageSentEventTypeAdapter())
        .registerTypeAdapter(MessageUpdatedEvent.class, new MessageUpdatedEventTypeAdapter())
        .registerTypeAdapter(ChatMessage.Origin.class, new OriginTypeAdapter())
        .registerTypeAdapter(Participant.class, new ParticipantTypeAdapter())
        .registerTypeAdapter(Uri.class, new UriTypeAdapter())
        .registerTypeAdapterFactory(new SendMessageEventTypeAdapterFactory())
        .registerTypeAdapterFactory(new ChatMessageTypeAdapterFactory())
        .registerTypeAdapterFactory(new SettingsEventTypeAdapterFactory());

    /**
     * De/serialize with static and transient fields excluded
     */
    private static final Gson gson = gsonBuilder
        .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
        .create();

    /**
     * Dedicated instance which also includes fields marked as {@link Modifier#TRANSIENT transient}
     */
    private static final Gson transientGson = gsonBuilder
        .excludeFieldsWithModifiers(Modifier.STATIC)
        .create();

    /**
     * Prints with indentation of 2 spaces
     */
    private static final Gson prettyGson = gsonBuilder
        .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
        .setPrettyPrinting()
        .create();

    @NonNull
    public static Gson get() {
        return gson;
    }

    @NonNull
    public static Gson getTransient() {
        return transientGson;
    }

    @NonNull
    public static Gson getPretty() {
        return prettyGson;
    }

}
