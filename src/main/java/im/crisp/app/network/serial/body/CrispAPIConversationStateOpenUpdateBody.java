package im.crisp.app.network.serial.body;

/**
 * {@link CrispAPIConversationStateOpenUpdateBody} is the {@link CrispAPIBody} used to update the
 * opened state of a conversation.
 * <p>
 * In the context of Crisp Sample Application, this body is used to be a parameter so that we can unresolve
 * the conversation/chat on an episode of interaction.
 *
 * @see CrispAPIBody
 * @see #opened
 */
public class CrispAPIConversationStateOpenUpdateBody extends CrispAPIBody {

    /**
     * Opened - A {@link boolean} that represent the "is opened" status: In the context of Crisp, it
     * is equivalent to unresolve the conversation/chat
     */
    private final boolean opened;

    /**
     * {@link CrispAPIConversationStateOpenUpdateBody}'s constructor
     *
     * @param opened See {@link #opened}
     */
    public CrispAPIConversationStateOpenUpdateBody(boolean opened) {
        // true reopens, which unresolves, the conversation.
        this.opened = opened;
    }
}
