/*
 * Helpdesk article search request. The public constructor stamps a Date id and wraps the query,
 * together with the visitor's first preferred locale, in a nested search object sent with a fixed
 * visitor origin.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;
import im.crisp.client.internal.utils.EnvironmentUtils;

import java.util.Date;
import java.util.List;

public final class HelpdeskArticleSearchEvent extends OutboundEvent {
  public static final String EVENT_NAME = "helpdesk:article:search";

  @SerializedName("id")
  private Date id;

  @SerializedName("from")
  private final String from = "visitor";

  @SerializedName("search")
  private Search search;

  private HelpdeskArticleSearchEvent() {
    eventName = EVENT_NAME;
  }

  public HelpdeskArticleSearchEvent(String query) {
    // Chains to the private constructor so the event name is set before the payload is built.
    this();
    this.id = new Date();
    this.search = new Search(query);
  }

  private static final class Search {

    @SerializedName("query")
    private final String query;

    @SerializedName("locale")
    private final String locale;

    private Search(String query) {
      this.query = query;
      List<String> locales = EnvironmentUtils.getPreferredlocales();
      // The first entry of the preferred locale list is used; an empty list gives a null locale.
      this.locale = locales.isEmpty() ? null : locales.get(0);
    }
  }
}
