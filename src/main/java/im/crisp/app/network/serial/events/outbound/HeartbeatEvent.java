/*
 * Heartbeat event whose fields form a fixed payload: availability of type "online" for 300000 ms,
 * plus last_active stamped when the event is built.
 */
package im.crisp.app.network.serial.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.OutboundEvent;

import java.util.Date;

public final class HeartbeatEvent extends OutboundEvent
{
    public static final String EVENT_NAME = "session:heartbeat";

    private static final class Availability
    {
        private static final class Time
        {
            /**
             * "for" is a reserved word in Java, so the JSON name has to come from the annotation
             * instead of the field name.
             */
            @SerializedName("for")
            private final long interval = 300000L; // 5 * 60 * 1000
        }

        @SerializedName("time")
        private final Availability.Time time = new Availability.Time();
        @SerializedName("type")
        private final String type = "online";
    }

    @SerializedName("availability")
    private final Availability availability = new Availability();

    /**
     * Set at construction, so an event sent later reports the time it was created, not the time it
     * was sent.
     */
    @SerializedName("last_active")
    private final Date lastActive = new Date();

    public HeartbeatEvent()
    {
        super();
        eventName = EVENT_NAME;
    }

}
