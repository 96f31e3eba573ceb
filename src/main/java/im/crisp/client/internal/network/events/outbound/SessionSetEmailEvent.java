/*
 * Sets the session email, sending the given string as passed under the email key.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;

public final class SessionSetEmailEvent extends OutboundEvent {
  public static final String EVENT_NAME = "session:set_email";

  @SerializedName("email")
  private final String email;

  public SessionSetEmailEvent(String email) {
    eventName = EVENT_NAME;
    this.email = email;
  }
}
