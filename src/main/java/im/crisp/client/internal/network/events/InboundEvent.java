package im.crisp.client.internal.network.events;

import com.google.gson.annotations.SerializedName;

/**
 * Describes inbound events.
 * <p>
 * Inbound events are deserialized from JSON into a custom {@link Event}.
 * </p>
 */
public abstract class InboundEvent extends Event {

    @SerializedName("error")
    protected String error;

    /**
     * Returns the error string itself, null when there is none, despite the boolean-style name.
     */
    public String hasError() {
        return error;
    }
}
