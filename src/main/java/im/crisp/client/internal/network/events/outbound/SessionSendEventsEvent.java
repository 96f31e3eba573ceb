/*
 * Sends a batch of session events; the caller's list is kept by reference and serialized under the
 * events key.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.data.SessionEvent;
import im.crisp.client.internal.network.events.OutboundEvent;

import java.util.List;

public final class SessionSendEventsEvent extends OutboundEvent {
  public static final String EVENT_NAME = "session:event";

  @SerializedName("events")
  private final List<SessionEvent> events;

  public SessionSendEventsEvent(List<SessionEvent> events) {
    eventName = EVENT_NAME;
    this.events = events;
  }
}
