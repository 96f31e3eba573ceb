package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;

import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageContent;

/**
 * {@link CrispAPIMessageUpdateBody} is the {@link CrispAPIBody} used to update a message.
 * <p>
 * In the context of Crisp Sample Application, this body is used to patch the content of a message
 * with a new {@link CrispAPIMessageContent}.</p>
 *
 * @see CrispAPIMessageData
 * @see CrispAPIBody
 * @see #content
 * @see #fromMessage(CrispAPIMessageData)
 */
public final class CrispAPIMessageUpdateBody extends CrispAPIBody {

    /**
     * Content
     * <p>Depending of the content's type, the content data structure can be different. You can refer
     * to the corresponding content type in order to know how the content is structured.</p>
     *
     * @see CrispAPIMessageData
     */
    private final CrispAPIMessageContent content;

    /**
     * {@link CrispAPIMessageUpdateBody}'s Constructor
     */
    private CrispAPIMessageUpdateBody(@NonNull CrispAPIMessageContent content) {
        this.content = content;
    }

    /**
     * Alternative from message
     * <p>Builds a body from the content of a given {@link CrispAPIMessageData}.</p>
     *
     * @param message The message to build with
     * @return A new {@link CrispAPIMessageUpdateBody}
     * @see CrispAPIMessageSendBody
     * @see CrispAPIMessageData
     */
    public static CrispAPIMessageUpdateBody fromMessage(@NonNull CrispAPIMessageData message) {
        return new CrispAPIMessageUpdateBody(message.getContent());
    }

    /**
     * @see #content
     * @see CrispAPIMessageData#getContent()
     */
    public final CrispAPIMessageContent getContent() {
        return this.content;
    }

    /**
     * The message type
     * <p>Finds appropriate type depending on content class. When no corresponding type is found, null
     * is returned.<br>
     *
     * @return {@link CrispAPIMessageData.Type}
     */
    public final CrispAPIMessageData.Type getType() {
        // Looks up the exact runtime class of content, so a subclass not registered in
        // CLASS_TO_TYPE gives null.
        return CrispAPIMessageData.Type.CLASS_TO_TYPE.get(this.content.getClass());
    }
}
