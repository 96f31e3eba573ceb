package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;

/**
 * {@link CrispAPIConversationStateUpdateBody} is the {@link CrispAPIBody} used to update the
 * state of a conversation.
 * <p>
 * In the context of Crisp Sample Application, this body is used to be a parameter so that we can update
 * the conversation/chat state on an episode of interaction.
 *
 * @see CrispAPIBody
 * @see #state
 */
@SuppressWarnings("CanBeFinal")
public final class CrispAPIConversationStateUpdateBody extends CrispAPIBody {

    /**
     * State - The {@link CrispAPIConversationData.State} that's the new state to update to
     */
    private CrispAPIConversationData.State state;

    /**
     * {@link CrispAPIConversationStateUpdateBody}'s constructor
     *
     * @param state See {@link #state}
     */
    public CrispAPIConversationStateUpdateBody(@NonNull CrispAPIConversationData.State state) {
        // Serialized as the state to move the conversation to.
        this.state = state;
    }
}
