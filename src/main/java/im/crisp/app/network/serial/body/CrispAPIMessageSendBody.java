package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.network.serial.data.message.CrispAPIMessageChannel;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageContent;

import java.util.Collections;
import java.util.List;

/**
 * {@link CrispAPIMessageSendBody} is the {@link CrispAPIBody} used to send a message.
 * <p>
 * In the context of Crisp Sample Application, this body is built from a {@link CrispAPIMessageData}
 * using {@link #fromMessage(CrispAPIMessageData)}, copying its properties.</p>
 *
 * @see CrispAPIMessageData
 * @see CrispAPIMessageUpdateBody
 * @see CrispAPIBody
 * @see #fingerprint
 * @see #type
 * @see #from
 */
public final class CrispAPIMessageSendBody extends CrispAPIBody {

    /**
     * Fingerprint - A {@link Long} identifier of the message
     *
     * @see CrispAPIMessageData#getFingerprint()
     */
    private final Long fingerprint;

    /**
     * Type - The message content type.
     *
     * @see CrispAPIMessageData#getType()
     */
    private final CrispAPIMessageData.Type type;

    /**
     * From - The sender affiliation of the message.
     *
     * @see CrispAPIMessageData#getFrom()
     */
    private final CrispAPIMessageData.From from;

    /**
     * Origin Channel - The method channel from which the message is coming
     */
    private final CrispAPIMessageChannel origin;

    /**
     * Content - A generalization of an interaction's content format.
     * <p>Depending of the content's type, the content data structure can be different. You can refer
     * to the corresponding content type in order to know how the content is structured.</p>
     *
     * @see CrispAPIMessageData#getContent()
     */
    private final CrispAPIMessageContent content;

    /**
     * Mentions - The list of mentioned operators of the message, never null.
     *
     * @see CrispAPIMessageData#getMentions()
     */
    private final List<String> mentions;

    /**
     * Translated - A {@link boolean} defining if the message has been translated.
     *
     * @see CrispAPIMessageData#getTranslated()
     */
    private final boolean translated;

    /**
     * {@link CrispAPIMessageSendBody}'s constructor
     *
     * @param fingerprint SEE {@link #fingerprint}
     * @param type        SEE {@link #type}
     * @param from        SEE {@link #from}
     * @param origin      SEE {@link #origin}
     * @param content     SEE {@link #content}
     * @param mentions      SEE {@link #mentions}, an empty list is used when null
     * @param translated  SEE {@link #translated}
     */
    private CrispAPIMessageSendBody(Long fingerprint, @NonNull CrispAPIMessageData.Type type, @NonNull CrispAPIMessageData.From from,
                                    @NonNull CrispAPIMessageChannel origin, @NonNull CrispAPIMessageContent content,
                                    @Nullable List<String> mentions, final boolean translated) {
        this.fingerprint = fingerprint;
        this.type = type;
        this.from = from;
        this.origin = origin;
        this.content = content;
        // Normalized so mentions is never null and always serializes as a list, possibly empty.
        this.mentions = mentions == null ? Collections.emptyList() : mentions;
        this.translated = translated;
    }

    /**
     * Alternative from message
     * <p>Builds a body from the properties of a given {@link CrispAPIMessageData}.</p>
     *
     * @param message The message to build with
     * @return A new {@link CrispAPIMessageSendBody}
     * @see CrispAPIMessageSendBody
     * @see CrispAPIMessageData
     */
    public static CrispAPIMessageSendBody fromMessage(@NonNull CrispAPIMessageData message) {
        // Copies references from the message rather than deep copies, so later changes to its
        // content or mentions list show up here.
        return new CrispAPIMessageSendBody(message.getFingerprint(), message.getType(), message.getFrom(), message.getOrigin(), message.getContent(), message.getMentions(), message.getTranslated());
    }

    /**
     * @see #type
     * @see CrispAPIMessageData#getType()
     */
    public final CrispAPIMessageData.Type getType() {
        return this.type;
    }

    /**
     * @see #content
     * @see CrispAPIMessageData#getContent()
     */
    public final CrispAPIMessageContent getContent() {
        return this.content;
    }
}
