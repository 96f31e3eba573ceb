package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

/**
 * Inbound {@code service:translate:processed} Event
 * <p>
 * Event called when the typed text has been detected and translated
 */
public final class TranslationProcessedEvent extends InboundEvent {

    public static final String EVENT_NAME = "service:translate:processed";

    private String id;

    private String text;

    /**
     * Deserialized from "website_id", but no getter exposes it.
     */
    @SerializedName("website_id")
    private String websiteId;

    /**
     * Private constructor that Gson uses, which sets eventName.
     */
    private TranslationProcessedEvent() {
        eventName = TranslationProcessedEvent.EVENT_NAME;
    }

    /**
     * Get the text identifier
     *
     * @return The text identifier
     */
    @NonNull
    public final String getId() {
        // Annotated @NonNull, but returns null if the payload has no "id".
        return this.id;
    }

    /**
     * Get the translated text of the target conversation
     *
     * @return The translated text in a {@code String}
     */
    @Nullable
    public final String getText() {
        return this.text;
    }
}
