package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.CrispAPIAvailabilityStatusData;
import im.crisp.app.network.serial.events.InboundEvent;

/**
 * Inbound {@code website:update_operators_availability} Event
 * <p>
 * Event called when an operator availability changes
 */
public class WebsiteUpdateOperatorsAvailabilityEvent extends InboundEvent {

    /**
     * Unlike its sibling event classes, this class is not final, yet its private constructor still
     * prevents subclassing from outside the class.
     */
    public static final String EVENT_NAME = "website:update_operators_availability";

    @SerializedName("website_id")
    @NonNull
    private String websiteId;

    @SerializedName("user_id")
    @NonNull
    private String userId;

    /**
     * The payload nests the status as {"availability": {"type": ...}}; if the object is missing,
     * getOperatorAvailability throws NullPointerException.
     */
    @NonNull
    private Availability availability;

    /**
     * Private constructor used by Gson, which sets eventName.
     */
    private WebsiteUpdateOperatorsAvailabilityEvent() {
        eventName = WebsiteUpdateOperatorsAvailabilityEvent.EVENT_NAME;
    }

    /**
     * Get the Website ID to associate this event to a website.
     *
     * @return The targeted {@code website_id} as a {@code String}
     */
    @NonNull
    public final String getWebsiteId() {
        return websiteId;
    }

    /**
     * Get user ID of the operator
     *
     * @return The {@code user_id} as a {@code String}
     */
    @NonNull
    public final String getOperatorUserId() {
        return userId;
    }

    /**
     * Get the {@code operator} availability
     *
     * @return The {@code operator} availability as a
     * {@link CrispAPIAvailabilityStatusData.Status}
     */
    @NonNull
    public final CrispAPIAvailabilityStatusData.Status getOperatorAvailability() {
        return availability.getType();
    }

    /**
     * Nested {@code Availability} JSON Object wrapping the availability {@code type}
     */
    private static final class Availability {

        /**
         * Gson maps the "type" string onto the Status enum; an unrecognized value deserializes to
         * null.
         */
        @NonNull
        private CrispAPIAvailabilityStatusData.Status type;

        @NonNull
        private CrispAPIAvailabilityStatusData.Status getType() {
            return type;
        }
    }
}
