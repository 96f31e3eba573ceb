/*
 * Session heartbeat stamped with the moment of construction that reports the visitor as online.
 * Nested Availability and Time objects serialize as availability.type and availability.time.for.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;

import java.util.Date;

public final class HeartbeatEvent extends OutboundEvent {
  public static final String EVENT_NAME = "session:heartbeat";

  @SerializedName("last_active")
  private final Date lastActive;

  @SerializedName("availability")
  private final Availability availability;

  public HeartbeatEvent() {
    eventName = EVENT_NAME;
    lastActive = new Date();
    availability = new Availability();
  }

  private static final class Availability {

    @SerializedName("type")
    private final String type;

    @SerializedName("time")
    private final Time time;

    private Availability() {
      type = "online";
      time = new Time();
    }

    private static final class Time {

      /**
       * The online window is 5 * 60 * 1000 = 300000 milliseconds, the same for every heartbeat.
       */
      @SerializedName("for")
      private final long interval = 5 * 60 * 1000; /* 5 min */
    }
  }
}
