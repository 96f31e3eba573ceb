/*
 * Models a message channel as a type plus the raw string it was built from, and maps it to and
 * from a Nitrite Document under the "type" and "value" keys. fromValue resolves the type from a
 * raw string and keeps that string, so a "urn:"-prefixed value survives as OTHER with its full
 * text. toString turns the pair into a display label, using a Plugin lookup for OTHER values. Gson
 * uses the enum's SerializedName annotations for JSON.
 */
package im.crisp.app.network.serial.data.message;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.plugins.Plugin;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIMessageChannel implements Mappable {

  public static final String VALUE_KEY = "value";
  public static final String TYPE_KEY = "type";
  private Type type;
  private String value;

  public CrispAPIMessageChannel() {
  }

  private CrispAPIMessageChannel(final Type type, final String value) {
    this.type = type;
    this.value = value;
  }

  /**
   * Value is taken from the type, so new CrispAPIMessageChannel(CHAT) holds type CHAT and value
   * "chat".
   */
  public CrispAPIMessageChannel(final Type type) {
    this.type = type;
    this.value = type.getValue();
  }

  public static CrispAPIMessageChannel fromValue(final String value) {
    final Type type = Type.fromValue(value);
    // An unrecognised value yields null rather than a channel with a null type.
    return type != null ? new CrispAPIMessageChannel(type, value) : null;
  }

  public final Type getType() {
    return this.type;
  }

  public final String getValue() {
    return this.value;
  }

  @Override
  public String toString() {
    switch (this.type) {
      case CHAT:
        return "Chat";
      case EMAIL:
        return "Email";
      case OTHER:
        // OTHER values such as "urn:x" are labelled by the matching Plugin, or shown as the raw
        // string when no plugin matches.
        final Plugin plugin = Plugin.fromValue(this.value);
        return plugin != null ? plugin.toString() : this.value;
    }
    return this.value;
  }

  // SERIALIZATION

  public static Document chatDocument() {
    // Builds the same layout that write() gives for a CHAT channel, with both keys set to "chat",
    // without needing an instance.
    final String chatValue = Type.CHAT.getValue();
    final Document document = new Document();
    document.put(TYPE_KEY, chatValue);
    document.put(VALUE_KEY, chatValue);
    return document;
  }

  @Override
  public Document write(final NitriteMapper nitriteMapper) {
    final Document document = new Document();
    document.put(TYPE_KEY, this.type.getValue());
    document.put(VALUE_KEY, this.value);
    return document;
  }

  @Override
  public void read(final NitriteMapper nitriteMapper, final Document document) {
    if (document != null) {
      final Object typeObject = document.get(TYPE_KEY);
      // The stored type may come back as the enum itself or as its string value; a string is
      // resolved through Type.fromValue.
      this.type = typeObject instanceof Type ? (Type) typeObject : Type.fromValue((String) typeObject);
      this.value = document.get(VALUE_KEY, String.class);
    }
  }

  public enum Type {

    @SerializedName("chat") CHAT("chat"),
    @SerializedName("email") EMAIL("email"),
    @SerializedName("other") OTHER("other");

    private static final String URN = "urn:";
    private final String value;

    Type(final String value) {
      this.value = value;
    }

    /**
     * Exact matches on the three values win first; any other string beginning with "urn:" maps to
     * OTHER, and anything else gives null.
     */
    private static Type fromValue(final String value) {
      for (final Type type : values()) {
        if (type.getValue().equals(value)) { return type; }
      }
      if (value.startsWith(URN)) { return OTHER; }
      return null;
    }

    public final String getValue() {
      return this.value;
    }

  }

}
