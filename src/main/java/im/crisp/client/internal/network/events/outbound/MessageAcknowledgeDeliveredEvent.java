/*
 * Acknowledges delivery of a single chat message by sending its fingerprint in a one-element list
 * under the chat origin.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.network.events.OutboundEvent;

import java.util.Collections;
import java.util.List;

public final class MessageAcknowledgeDeliveredEvent extends OutboundEvent {
  public static final String EVENT_NAME = "message:acknowledge:delivered";

  @SerializedName("origin")
  private final String origin = ChatMessage.Origin.Type.CHAT.getValue();

  @SerializedName("fingerprints")
  private final List<Long> fingerprints;

  public MessageAcknowledgeDeliveredEvent(ChatMessage message) {
    eventName = EVENT_NAME;
    // singletonList gives an immutable list holding exactly one fingerprint, taken from the
    // message.
    fingerprints = Collections.singletonList(message.getFingerprint());
  }
}
