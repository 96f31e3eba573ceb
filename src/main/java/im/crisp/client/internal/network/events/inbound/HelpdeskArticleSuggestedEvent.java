/*
 * Server list of suggested article identifiers for a partial query; getResults returns the full
 * list and getBestResult picks its first entry as the top suggestion.
 */
package im.crisp.client.internal.network.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.InboundEvent;

import java.util.Date;
import java.util.List;

public final class HelpdeskArticleSuggestedEvent extends InboundEvent {

    public static final String EVENT_NAME = "helpdesk:article:suggested";

    @SerializedName("id")
    private Date id;

    @SerializedName("results")
    private List<String> results;

    @SerializedName("suggest")
    private Suggest suggest;

    private HelpdeskArticleSuggestedEvent() {
        super.eventName = EVENT_NAME;
    }

    public List<String> getResults() {
        return results;
    }

    @Nullable
    public String getBestResult() {
        // Null covers both a missing and an empty list; for ["a", "b"] the result is "a".
        return results != null && !results.isEmpty() ? results.get(0) : null;
    }

    private static final class Suggest {

        @SerializedName("limit")
        private int limit;

        @SerializedName("locale")
        private String locale;

        @SerializedName("part")
        private String part;
    }
}
