/*
 * Session creation request in which every field except the token id is filled by initializers at
 * construction. These supply a single call capability, the preferred locales, timezone and user
 * agent from EnvironmentUtils, a fixed android domain, and the website id read from DataCache.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.network.events.OutboundEvent;
import im.crisp.client.internal.utils.EnvironmentUtils;

import java.util.Collections;
import java.util.List;

public final class SessionCreateEvent extends OutboundEvent {
  public static final String EVENT_NAME = "session:create";

  @SerializedName("capabilities")
  private final List<String> capabilities = Collections.singletonList(
    "call"
  );

  @SerializedName("locales")
  private final List<String> locales = EnvironmentUtils.getPreferredlocales();

  @SerializedName("timezone")
  private final int timezone = EnvironmentUtils.getTimezone();

  @SerializedName("useragent")
  private final String userAgent = EnvironmentUtils.getUserAgent();

  @SerializedName("website_domain")
  private final String websiteDomain = "android";

  /**
   * The website id is read when the event is built, so it reflects the cache at that moment.
   */
  @SerializedName("website_id")
  private final String websiteID = DataCache.getInstance().getWebsite();

  @SerializedName("token_id")
  private final String tokenID;

  public SessionCreateEvent(String tokenID) {
    eventName = EVENT_NAME;
    this.tokenID = tokenID;
  }
}
