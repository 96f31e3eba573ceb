/*
 * Outbound typing-state event carrying a START or STOP marker together with a text excerpt.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;

public final class ComposeSendEvent extends OutboundEvent {
  public static final String EVENT_NAME = "message:compose:send";

  public enum Type {
    @SerializedName("start")
    START,

    @SerializedName("stop")
    STOP
  }

  @SerializedName("excerpt")
  private final String excerpt;

  @SerializedName("type")
  private final Type type;

  public ComposeSendEvent(String excerpt, Type type) {
    eventName = EVENT_NAME;
    // A null excerpt is replaced, so the excerpt field is never null.
    this.excerpt = (excerpt != null) ? excerpt : "";
    this.type = type;
  }
}
