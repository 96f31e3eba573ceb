package im.crisp.app.network.serial.body;

import im.crisp.app.network.serial.data.message.CrispAPIMessageChannel;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;

/**
 * {@link CrispAPIConversationReadUpdateBody} is the {@link CrispAPIBody} used to mark a
 * conversation as read.
 * <p>
 * In the context of Crisp Sample Application, this body is used to be a parameter so that we can mark
 * the conversation read on an episode of interaction scoped by the {@link #from} attribute and its {@link #origin}.
 *
 * @see CrispAPIBody
 * @see #from
 * @see #origin
 */
public final class CrispAPIConversationReadUpdateBody extends CrispAPIBody {

    /**
     * From - The sender affiliation for the marked as seen message
     */
    private final CrispAPIMessageData.From from = CrispAPIMessageData.From.USER;

    /**
     * Channel - The method channel for the marked as seen message
     */
    private final CrispAPIMessageChannel origin = new CrispAPIMessageChannel(CrispAPIMessageChannel.Type.CHAT);

    /**
     * Both fields are fixed initializers, so every instance marks the chat-origin user messages as
     * read.
     */
    public CrispAPIConversationReadUpdateBody() {
    }

}
