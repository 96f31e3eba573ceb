/*
 * Helpdesk article suggestion request for a partial text, built like the search event. It carries
 * a Date id, a fixed visitor origin and a nested suggest object that pairs the text with the first
 * preferred locale.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.OutboundEvent;
import im.crisp.client.internal.utils.EnvironmentUtils;

import java.util.Date;
import java.util.List;

public final class HelpdeskArticleSuggestEvent extends OutboundEvent {
  public static final String EVENT_NAME = "helpdesk:article:suggest";

  @SerializedName("id")
  private Date id;

  @SerializedName("from")
  private final String from = "visitor";

  @SerializedName("suggest")
  private Suggest suggest;

  private HelpdeskArticleSuggestEvent() {
    eventName = EVENT_NAME;
  }

  public HelpdeskArticleSuggestEvent(String part) {
    // Runs the private constructor first so that eventName is set.
    this();
    this.id = new Date();
    this.suggest = new Suggest(part);
  }

  private static final class Suggest {

    @SerializedName("part")
    private final String part;

    @SerializedName("locale")
    private final String locale;

    private Suggest(String part) {
      this.part = part;
      List<String> locales = EnvironmentUtils.getPreferredlocales();
      // An empty locale list leaves locale null rather than failing on get(0).
      this.locale = locales.isEmpty() ? null : locales.get(0);
    }
  }
}
