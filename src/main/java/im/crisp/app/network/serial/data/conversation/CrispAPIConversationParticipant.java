/*
 * Holds an outside participant of a conversation as a type and target pair. It is read from the
 * API and saved to and restored from a Nitrite document under the keys "type" and "target".
 * Equality and hashing use both fields, so the same target under two different types counts as two
 * participants.
 */
package im.crisp.app.network.serial.data.conversation;

import java.util.Objects;

import java.io.Serializable;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

/**
 * An outside participant of a conversation, such as an email address copied on replies.
 */
public final class CrispAPIConversationParticipant implements Mappable, Serializable {

    public static final String TYPE_KEY = "type";
    public static final String TARGET_KEY = "target";

    private String type;
    private String target;

    /**
     * Leaves both fields null until read() fills them from a stored document.
     */
    public CrispAPIConversationParticipant() {
    }

    public CrispAPIConversationParticipant(String type, String target) {
        this.type = type;
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) || obj instanceof CrispAPIConversationParticipant
                && Objects.equals(type, ((CrispAPIConversationParticipant) obj).type)
                && Objects.equals(target, ((CrispAPIConversationParticipant) obj).target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, target);
    }

    /* Nitrite */

    @Override
    public Document write(NitriteMapper mapper) {
        final Document document = new Document();
        document.put(TYPE_KEY, type);
        document.put(TARGET_KEY, target);
        return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
        // A null document leaves both fields unchanged, and an absent key sets its field to null.
        if (document != null) {
            type = document.get(TYPE_KEY, String.class);
            target = document.get(TARGET_KEY, String.class);
        }
    }
}
