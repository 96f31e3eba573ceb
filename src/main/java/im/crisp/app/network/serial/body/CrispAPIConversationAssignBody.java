package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;

/**
 * {@link CrispAPIConversationAssignBody} is the {@link CrispAPIBody} used to assign a conversation.
 * <p>
 * In the context of Crisp Sample Application, this body is used to be a parameter so that we can assign
 * a conversation/chat to an agent in need to take over on an episode of interaction.
 *
 * @see CrispAPIBody
 * @see #userId
 */
public final class CrispAPIConversationAssignBody extends CrispAPIBody {

    /**
     * User ID - The unique {@link String} that represent the user to transfer the conversation to
     */
    private final String userId;

    /**
     * {@link CrispAPIConversationAssignBody}'s constructor
     *
     * @param userId See {@link #userId}
     */
    public CrispAPIConversationAssignBody(@NonNull String userId) {
        // Serialized as the user id the conversation is assigned to.
        this.userId = userId;
    }

    /**
     * Get User ID
     * <p>Returns evaluation of {@link #userId}.</p>
     *
     * @return {@link #userId}
     */
    public String getUserId() {
        return this.userId;
    }
}
