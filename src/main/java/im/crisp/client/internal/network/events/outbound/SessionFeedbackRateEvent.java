/*
 * Sends the visitor's rating of the session, wrapping the score and comment in a Rating object
 * under the rating key.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.Rating;
import im.crisp.client.internal.network.events.OutboundEvent;

public final class SessionFeedbackRateEvent extends OutboundEvent {
  public static final String EVENT_NAME = "session:feedback:rate";

  @SerializedName("rating")
  private final Rating rating;

  public SessionFeedbackRateEvent(int score, String comment) {
    eventName = EVENT_NAME;
    rating = new Rating(score, comment);
  }
}
