/*
 * Requests the first page of animations matching a query, with a Date id and a visitor origin. The
 * nested List type, not java.util.List, holds the query and the page.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;

import java.util.Date;

public final class MediaAnimationListEvent extends OutboundEvent {
  public static final String EVENT_NAME = "media:animation:list";

  @SerializedName("id")
  private Date id;

  @SerializedName("from")
  private final String from = "visitor";

  @SerializedName("list")
  private List list;

  private MediaAnimationListEvent() {
    eventName = EVENT_NAME;
  }

  public MediaAnimationListEvent(String query) {
    this();
    id = new Date();
    // The query must be non-null because length() is called on it; an empty query is stored as
    // null.
    list = new List((query.length() > 0) ? query : null);
  }

  private static final class List {

    @SerializedName("query")
    private final String query;

    /**
     * The page is fixed at 1, and no constructor argument changes it.
     */
    @SerializedName("page")
    private final int page = 1;

    private List(String query) {
      this.query = query;
    }
  }
}
