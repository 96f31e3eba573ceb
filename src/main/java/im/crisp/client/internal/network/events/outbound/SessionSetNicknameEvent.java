/*
 * Sets the session nickname, sending the given string unchanged under the nickname key.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;

public final class SessionSetNicknameEvent extends OutboundEvent {
  public static final String EVENT_NAME = "session:set_nickname";

  @SerializedName("nickname")
  private final String nickname;

  public SessionSetNicknameEvent(String nickname) {
    eventName = EVENT_NAME;
    this.nickname = nickname;
  }
}
