package im.crisp.client.internal.network.events.outbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.ChatSessionState;
import im.crisp.client.internal.network.events.OutboundEvent;
import im.crisp.client.internal.utils.EnvironmentUtils;

import java.util.Collections;
import java.util.List;

/**
 * Event dispatched to update chat storage.
 */
public final class StorageSyncUpdateEvent extends OutboundEvent {

    /**
     * Event name
     */
    public static final String EVENT_NAME = "storage:sync:update";

    /**
     * Shared key names let other code read the type and data fields without repeating the
     * literals.
     */
    public static final String TYPE_FIELD = "type";

    public static final String DATA_FIELD = "data";

    /**
     * Event type
     */
    @SerializedName(TYPE_FIELD)
    private Type type;

    /**
     * Ray identifying the event
     */
    @SerializedName("ray")
    private final String ray;

    /**
     * Event content
     */
    @Nullable
    @SerializedName(DATA_FIELD)
    private final Object data;

    /**
     * Private so that every event is built through a factory that pairs the type with a matching
     * payload: a message list for MESSAGE and a session state for STATE.
     */
    private StorageSyncUpdateEvent(@NonNull Type type, @Nullable Object data) {
        super();
        this.eventName = EVENT_NAME;
        this.type = type;
        // The ray is derived from the type alone, so it is fixed at construction and never follows
        // a later change to the type.
        this.ray = EnvironmentUtils.storageSyncRay(type);
        this.data = data;
    }

    /**
     * Creates a new event object
     *
     * @param message Chat message
     * @return Event object
     */
    public static StorageSyncUpdateEvent fromMessage(@NonNull ChatMessage message) {
        // A single message is still sent as a one-element list, so receivers of MESSAGE events
        // always get the same list shape.
        List<ChatMessage> messages = Collections.singletonList(message);

        return StorageSyncUpdateEvent.fromMessages(messages);
    }

    /**
     * Creates a new event object
     *
     * @param messages Chat messages
     * @return Event object
     */
    public static StorageSyncUpdateEvent fromMessages(@NonNull List<ChatMessage> messages) {
        return new StorageSyncUpdateEvent(Type.MESSAGE, messages);
    }

    /**
     * Creates a new event object
     *
     * @param state Session state
     * @return Event object
     */
    public static StorageSyncUpdateEvent fromState(@NonNull ChatSessionState state) {
        return new StorageSyncUpdateEvent(Type.STATE, state);
    }

    // ------------------------------------------>
    // Getters
    // ------------------------------------------>

    public final Type getType() {
        return this.type;
    }

    /**
     * Type of data
     */
    public enum Type {

        /**
         * Type of data: message
         */
        @SerializedName("message")
        MESSAGE("message"),

        /**
         * Type of data: state
         */
        @SerializedName("state")
        STATE("state");

        private final String value;

        /**
         * The string passed here matches the serialized name, so getValue() and the JSON form of
         * the constant agree.
         */
        Type(@NonNull String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
