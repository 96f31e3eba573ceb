/*
 * Sets custom session data from a Gson JsonObject, which is embedded as passed under the data key.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;

public final class SessionSetDataEvent extends OutboundEvent {
  public static final String EVENT_NAME = "session:set_data";

  @SerializedName("data")
  private final JsonObject data;

  public SessionSetDataEvent(JsonObject data) {
    eventName = EVENT_NAME;
    this.data = data;
  }
}
