package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

/**
 * Inbound {@code website:update_visitors_count} Event
 * <p>
 * Event called when the number of website visitors is updated.
 */
public final class WebsiteVisitorsCountUpdateEvent extends InboundEvent {

    public static final String EVENT_NAME = "website:update_visitors_count";

    @SerializedName("website_id")
    private String websiteId;

    /**
     * A missing "visitors_count" key deserializes to 0, which looks the same as zero connected
     * visitors.
     */
    @SerializedName("visitors_count")
    private int visitorsCount;

    /**
     * Private constructor that Gson uses, which sets eventName.
     */
    private WebsiteVisitorsCountUpdateEvent() {
        eventName = WebsiteVisitorsCountUpdateEvent.EVENT_NAME;
    }

    /**
     * Get the Website ID to associate this event to a website.
     *
     * @return The target {@code website_id} as a {@code String}
     */
    @NonNull
    public String getWebsiteId() {
        return this.websiteId;
    }

    /**
     * Get number of current connected website visitors.
     *
     * @return The number of visitors as an {@code int}
     */
    public int getVisitorsCount() {
        return this.visitorsCount;
    }
}
