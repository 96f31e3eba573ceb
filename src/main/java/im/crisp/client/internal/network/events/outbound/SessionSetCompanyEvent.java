/*
 * Sets the session company, storing the passed Company object unchanged as the company payload.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.data.Company;
import im.crisp.client.internal.network.events.OutboundEvent;

public final class SessionSetCompanyEvent extends OutboundEvent {
  public static final String EVENT_NAME = "session:set_company";

  @SerializedName("company")
  private final Company company;

  public SessionSetCompanyEvent(Company company) {
    eventName = EVENT_NAME;
    this.company = company;
  }
}
