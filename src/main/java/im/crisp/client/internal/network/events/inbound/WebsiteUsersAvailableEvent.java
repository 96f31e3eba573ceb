/*
 * Inbound event that carries whether website operators are available, read from the JSON
 * "available" key and returned by isUsersAvailable.
 */
package im.crisp.client.internal.network.events.inbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.InboundEvent;

public final class WebsiteUsersAvailableEvent extends InboundEvent {

    public static final String EVENT_NAME = "website:users:available";

    /**
     * Final, so code cannot change it after construction; Gson's reflection still fills it when
     * deserializing.
     */
    @SerializedName("available")
    private final boolean available;

    public WebsiteUsersAvailableEvent(boolean available) {

        eventName = EVENT_NAME;

        this.available = available;

    }

    /*
    Specific methods.
     */

    /**
     *
     * @return <code>true</code> if at least one operator is available, <code>false</code> otherwise
     */
    public boolean isUsersAvailable() {

        return available;

    }

}
