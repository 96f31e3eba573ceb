package im.crisp.app.network.serial.body;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationParticipant;

import java.util.List;

/**
 * {@link CrispAPIConversationParticipantsSetBody} is the {@link CrispAPIBody} used to set the
 * participants of a conversation.
 * <p>
 * In the context of Crisp Sample Application, this body is used to be a parameter so we can update
 * (overwrite) the list of participants for a given chat/conversation.
 *
 * @see CrispAPIBody
 */
public final class CrispAPIConversationParticipantsSetBody extends CrispAPIBody {

    /**
     * Participants - {@link List} of conversation participants.
     */
    private final List<CrispAPIConversationParticipant> participants;

    /**
     * {@link CrispAPIConversationParticipantsSetBody}'s constructor
     *
     * @param participants See {@link #participants}
     */
    public CrispAPIConversationParticipantsSetBody(List<CrispAPIConversationParticipant> participants) {
        // The list replaces the current participants as a whole; passing an empty list sends an
        // empty set.
        this.participants = participants;
    }
}
