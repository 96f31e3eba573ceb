/*
 * Reports that chat messages were read, sending any number of fingerprints under the chat origin.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.network.events.OutboundEvent;

import java.util.List;

public final class MessageAcknowledgeReadReceivedEvent extends OutboundEvent {
  public static final String EVENT_NAME = "message:acknowledge:read:received";

  @SerializedName("origin")
  private final String origin = ChatMessage.Origin.Type.CHAT.getValue();

  @SerializedName("fingerprints")
  private final List<Long> fingerprints;

  public MessageAcknowledgeReadReceivedEvent(List<Long> fingerprints) {
    eventName = EVENT_NAME;
    // The caller's list is stored by reference, so changes made to it before serialization appear
    // in the payload.
    this.fingerprints = fingerprints;
  }
}
