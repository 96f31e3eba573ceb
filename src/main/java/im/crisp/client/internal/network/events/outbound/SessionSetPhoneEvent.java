/*
 * Sets the session phone number, sending the given string as passed under the phone key.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;

public final class SessionSetPhoneEvent extends OutboundEvent {
  public static final String EVENT_NAME = "session:set_phone";

  @SerializedName("phone")
  private final String phone;

  public SessionSetPhoneEvent(String phone) {
    eventName = EVENT_NAME;
    this.phone = phone;
  }
}
