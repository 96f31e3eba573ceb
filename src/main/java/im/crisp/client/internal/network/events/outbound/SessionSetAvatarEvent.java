/*
 * Sets the session avatar to the given URL, stored as passed and serialized under the avatar key.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;

import java.net.URL;

public final class SessionSetAvatarEvent extends OutboundEvent {
  public static final String EVENT_NAME = "session:set_avatar";

  @SerializedName("avatar")
  private final URL avatar;

  public SessionSetAvatarEvent(URL url) {
    eventName = EVENT_NAME;
    avatar = url;
  }
}
