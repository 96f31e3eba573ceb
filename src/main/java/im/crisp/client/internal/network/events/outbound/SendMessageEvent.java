/*
 * Builds the message:send payload in one of two ways. From new content, it is stamped now with a
 * fresh fingerprint and a chat origin. From an existing ChatMessage, the message's timestamp,
 * fingerprint, origin and type are reused. Both constructors finish by computing a signature: an
 * HMAC-SHA256 over the session id, fingerprint and type key, written as lowercase hex and prefixed
 * with the client name.
 */
package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.content.Content;
import im.crisp.client.internal.network.events.OutboundEvent;
import im.crisp.client.internal.utils.EnvironmentUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SendMessageEvent extends OutboundEvent {
  public static final String EVENT_NAME = "message:send";

  private static final String CLIENT = "crisp-sdk-android";

  private static final String MAC_ALGORITHM = "HmacSHA256";

  private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";

  private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

  @SerializedName("type")
  private final ChatMessage.Type type;

  @SerializedName("timestamp")
  private final Date timestamp;

  @SerializedName("fingerprint")
  private final long fingerprint;

  @SerializedName("origin")
  private final ChatMessage.Origin origin;

  @SerializedName("content")
  private final Content content;

  @SerializedName("signature")
  private final String signature;

  private SendMessageEvent(ChatMessage.Origin origin, Content content, String sessionId) {
    eventName = EVENT_NAME;
    this.origin = origin;
    this.content = content;
    // The type is looked up by the content's runtime class and must be present, because
    // generateSignature calls type.getKey().
    this.type = ChatMessage.Type.CLASS_TO_TYPE.get(content.getClass());
    this.timestamp = new Date();
    this.fingerprint = EnvironmentUtils.messageFingerprint(timestamp);
    // This must run last, because the signature reads fingerprint and type, which are assigned
    // above.
    this.signature = generateSignature(sessionId);
  }

  public static SendMessageEvent chatMessage(Content content, String sessionId) {
    return new SendMessageEvent(new ChatMessage.Origin(ChatMessage.Origin.Type.CHAT), content, sessionId);
  }

  private SendMessageEvent(ChatMessage message, String sessionId) {
    eventName = EVENT_NAME;
    this.origin = message.getOrigin();
    this.content = message.getContent();
    this.type = message.getType();
    this.timestamp = message.getTimestamp();
    this.fingerprint = message.getFingerprint();
    // As in the other constructor, the signature is computed only after fingerprint and type have
    // been copied from the message.
    this.signature = generateSignature(sessionId);
  }

  public static SendMessageEvent fromChatMessage(ChatMessage message, String sessionId) {
    return new SendMessageEvent(message, sessionId);
  }

  public final Content getContent() {
    return content;
  }

  public final ChatMessage.Type getType() {
    return type;
  }

  private String generateSignature(String sessionId) {
    String channel = CLIENT;
    // The signed text is the bracketed triple; for example, session s1, fingerprint 42 and type
    // key k give [s1|42|k].
    String hashed =
      "[" +
      sessionId +
      "|" +
      fingerprint +
      "|" +
      type.getKey() +
      "]";
    try {
      javax.crypto.Mac hmac = Mac.getInstance(MAC_ALGORITHM);
      SecretKeySpec secret = new SecretKeySpec(
        SECRET_KEY.getBytes(),
        MAC_ALGORITHM
      );
      hmac.init(secret);
      // String.getBytes uses the platform default charset for both the key and the message.
      byte[] bytes = hmac.doFinal(hashed.getBytes());
      String hex = bytesToHex(bytes);
      hashed = hex;
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    }
    // On success the result reads crisp-sdk-android: followed by 64 hex characters, since SHA-256
    // yields 32 bytes and each byte becomes two characters.
    return channel + ":" + hashed;
  }

  private static String bytesToHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      // Masking with 0xFF maps a signed byte into 0..255. For example, byte -93 becomes 163; its
      // high nibble 10 gives a and its low nibble 3 gives 3, so the output is a3.
      int v = bytes[j] & 0xFF;
      hexChars[j * 2] = HEX_ARRAY[v >>> 4];
      hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
    }
    return new String(hexChars);
  }
}
