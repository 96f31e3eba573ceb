/*
 * Inbound event holding one JSON-bound string, ray; its private constructor stops other code from
 * creating it directly, leaving creation to reflective deserialization.
 */
package im.crisp.client.internal.network.events.inbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.InboundEvent;

public final class StorageSyncUpdatedEvent extends InboundEvent {

    public static final String EVENT_NAME = "storage:sync:updated";

    @SerializedName("ray")
    private String ray;

    private StorageSyncUpdatedEvent() {

        eventName = EVENT_NAME;

    }

}
