/*
 * Message content for a conversation event, such as a resolution, a block, a reminder, a thread
 * start or end, a participant change or a call, made of a text and a namespace. The namespace is
 * kept as an enum. It is converted to and from its string value in toJson, write and read, and
 * getName and getIcon look it up to choose a string resource and a drawable. Events return null
 * for all three texts and report that visitors cannot read them.
 */
package im.crisp.app.network.serial.data.message.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import im.crisp.app.R;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;

public class CrispAPIMessageEventContent extends CrispAPIMessageContent {

    public static final String TEXT_KEY = "text";
    public static final String NAMESPACE_KEY = "namespace";

    public enum Namespace {

        @SerializedName("state:resolved")
        STATE_RESOLVED("state:resolved"),

        @SerializedName("user:blocked")
        USER_BLOCKED("user:blocked"),

        @SerializedName("reminder:scheduled")
        REMINDER_SCHEDULED("reminder:scheduled"),

        @SerializedName("thread:started")
        THREAD_STARTED("thread:started"),

        @SerializedName("thread:ended")
        THREAD_ENDED("thread:ended"),

        @SerializedName("participant:added")
        PARTICIPANT_ADDED("participant:added"),

        @SerializedName("participant:removed")
        PARTICIPANT_REMOVED("participant:removed"),

        @SerializedName("call:started")
        CALL_STARTED("call:started"),

        @SerializedName("call:ended")
        CALL_ENDED("call:ended");

        private final String value;

        Namespace(String value) {
            this.value = value;
        }

        /**
         * Returns null for any string no constant has, null included, so an unrecognised namespace
         * does not throw.
         */
        private static Namespace fromValue(String value) {
            for (Namespace namespace : Namespace.values()) {
                if (namespace.getValue().equals(value)) {
                    return namespace;
                }
            }
            return null;
        }

        public final String getValue() {
            return value;
        }
    }

    private String text;
    private Namespace namespace;

    /**
     * All four overrides are final, so no subclass can make an event contribute text or become
     * readable by visitors.
     */
    @Override
    public final String getPreviewText() {
        return null;
    }

    @Override
    public final String getDetailsText() {
        return null;
    }

    @Override
    public final String getValueText() {
        return null;
    }

    @Override
    public final boolean isReadableByVisitor() {
        return false;
    }

    @Override
    public final JsonElement toJson() {
        final JsonObject object = new JsonObject();
        object.addProperty(TEXT_KEY, this.text);
        // Written as null when namespace is null, for example after reading an unknown namespace.
        object.addProperty(NAMESPACE_KEY, this.namespace != null ? this.namespace.getValue() : null);
        return object;
    }

    /**
     * Getters
     */

    public final String getText() {
        return text;
    }

    /**
     * Maps the namespace to a string resource; 0 is returned if a constant has no case or the
     * namespace is null.
     */
    public final int getName() {
        if (this.namespace == null) {
            return 0;
        }
        switch (this.namespace) {
            case STATE_RESOLVED:
                return R.string.conversation_message_content_event_resolved;
            case USER_BLOCKED:
                return R.string.conversation_message_content_event_blocked;
            case REMINDER_SCHEDULED:
                return R.string.conversation_message_content_event_reminder;
            case THREAD_STARTED:
                return R.string.conversation_message_content_event_thread_started;
            case THREAD_ENDED:
                return R.string.conversation_message_content_event_thread_ended;
            case PARTICIPANT_ADDED:
                return R.string.conversation_message_content_event_participant_added;
            case PARTICIPANT_REMOVED:
                return R.string.conversation_message_content_event_participant_removed;
            case CALL_STARTED:
                return R.string.conversation_message_content_event_call_started;
            case CALL_ENDED:
                return R.string.conversation_message_content_event_call_ended;
            default:
                return 0;
        }
    }

    /**
     * Same mapping as getName() but to drawables, 0 included; a namespace added to the enum needs a
     * case in both switches.
     */
    public final int getIcon() {
        if (this.namespace == null) {
            return 0;
        }
        switch (this.namespace) {
            case STATE_RESOLVED:
                return R.drawable.conversation_event_resolved;
            case USER_BLOCKED:
                return R.drawable.conversation_event_blocked;
            case REMINDER_SCHEDULED:
                return R.drawable.conversation_event_reminder;
            case THREAD_STARTED:
                return R.drawable.conversation_event_thread_started;
            case THREAD_ENDED:
                return R.drawable.conversation_event_thread_ended;
            case PARTICIPANT_ADDED:
                return R.drawable.conversation_event_participant_added;
            case PARTICIPANT_REMOVED:
                return R.drawable.conversation_event_participant_removed;
            case CALL_STARTED:
                // The two call drawables use the conversation_message_content_event prefix, the
                // same as the string resources, while the other drawables use conversation_event.
                return R.drawable.conversation_message_content_event_call_started;
            case CALL_ENDED:
                return R.drawable.conversation_message_content_event_call_ended;
            default:
                return 0;
        }
    }

    /**
     * Implement Mappable
     */

    @Override
    public Document write(NitriteMapper nitriteMapper) {
        final Document document = super.write(nitriteMapper);
        document.put(TEXT_KEY, this.text);
        // Stored as the string value; a null namespace is stored as null, as in toJson().
        document.put(NAMESPACE_KEY, this.namespace != null ? this.namespace.getValue() : null);
        return document;
    }

    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
        // Base read runs first, as in every content subclass.
        super.read(nitriteMapper, document);
        if (document != null) {
            text = document.get(TEXT_KEY, String.class);
            // Takes either an enum instance already in the document or its stored string; a string
            // no constant matches leaves namespace null, so getName and getIcon then return 0 and
            // write stores null.
            final Object documentType = document.get(NAMESPACE_KEY);
            namespace = documentType instanceof Namespace
                    ? (Namespace) documentType
                    : Namespace.fromValue((String) documentType);
        }
    }
}
