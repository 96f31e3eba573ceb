package im.crisp.app.network.serial.body;

/**
 * {@link CrispAPIConversationBlockBody} is the {@link CrispAPIBody} used to block or unblock
 * a conversation.
 * <p>
 * In the context of Crisp Sample Application, this body is used to be a parameter so we achieve to have the current
 * connected operator to block or to unblock a conversation/chat.
 *
 * @see CrispAPIBody
 * @see #blocked
 */
public final class CrispAPIConversationBlockBody extends CrispAPIBody {

    /**
     * Blocked - TRUE to block the conversation, FALSE to unblock it
     */
    private final boolean blocked;

    public CrispAPIConversationBlockBody(boolean isBlocked) {
        // Serialized as the "blocked" flag; true blocks and false unblocks.
        this.blocked = isBlocked;
    }
}
