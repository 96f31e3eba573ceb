/*
 * Request to join an existing session by id. It sends no capabilities, the visitor's locales,
 * timezone and user agent, and storage and sync flags that are both fixed to true.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;
import im.crisp.client.internal.utils.EnvironmentUtils;

import java.util.Collections;
import java.util.List;

public final class SessionJoinEvent extends OutboundEvent {
  public static final String EVENT_NAME = "session:join";

  @SerializedName("session_id")
  private final String sessionID;

  @SerializedName("capabilities")
  private final List<String> capabilities = Collections.emptyList();

  /**
   * 5 * 60 * 1000 evaluates to 300000, which the note marks as five minutes.
   */
  @SerializedName("expire")
  private final int expire = 5 * 60 * 1000; /* 5 min */

  /**
   * Environment values are captured by the field initializers each time an event is constructed.
   */
  @SerializedName("locales")
  private final List<String> locales = EnvironmentUtils.getPreferredlocales();

  @SerializedName("storage")
  private final boolean storage = true;

  @SerializedName("sync")
  private final boolean sync = true;

  @SerializedName("timezone")
  private final int timezone = EnvironmentUtils.getTimezone();

  @SerializedName("useragent")
  private final String userAgent = EnvironmentUtils.getUserAgent();

  public SessionJoinEvent(String sessionID) {
    eventName = EVENT_NAME;
    this.sessionID = sessionID;
  }
}
