/*
 * Sets the session segments and sends the overwrite flag alongside them. The list is stored by
 * reference as the caller passed it.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;

import java.util.List;

public final class SessionSetSegmentsEvent extends OutboundEvent {
  public static final String EVENT_NAME = "session:set_segments";

  @SerializedName("segments")
  private final List<String> segments;

  @SerializedName("overwrite")
  private final boolean overwrite;

  public SessionSetSegmentsEvent(List<String> segments, boolean overwrite) {
    eventName = EVENT_NAME;
    this.segments = segments;
    this.overwrite = overwrite;
  }
}
