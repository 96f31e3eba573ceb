package im.crisp.client.data;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * An object that can be sent in order to display an event inside the timeline.
 */
public final class SessionEvent {
    /**
     * Enumeration of the allowed event colors.
     */
    public enum Color {
        /**
         * The lowercase annotated names are what Gson writes and reads, so the wire value is
         * "black", not "BLACK".
         */
        @SerializedName("black")    BLACK,
        @SerializedName("blue")     BLUE,
        @SerializedName("brown")    BROWN,
        @SerializedName("green")    GREEN,
        @SerializedName("grey")     GREY,
        @SerializedName("orange")   ORANGE,
        @SerializedName("pink")     PINK,
        @SerializedName("purple")   PURPLE,
        @SerializedName("red")      RED,
        @SerializedName("yellow")   YELLOW,
    }

    /**
     * Created empty so the setters can add keys without a null check; a later setter call with an
     * existing key replaces the earlier value.
     */
    @SerializedName("data")
    private final JsonObject data  = new JsonObject();
    @SerializedName("text")
    private final String     text;
    @SerializedName("color")
    private final Color      color;

    /**
     * Constructs a new {@link SessionEvent} object.
     *
     * @param text  The event description.
     * @param color The event color.
     */
    public SessionEvent(String text, Color color) {
        // Text and color are fixed at construction; only the data object can change afterwards.
        this.text  = text;
        this.color = color;
    }

    /**
     * Adds a boolean variable which can be used to compute events programmatically. This value will never be displayed.
     *
     * @param key   The key.
     * @param value The value.
     */
    public final void setBool(String key, boolean value) {
        // Stored as a JSON boolean under the key.
        this.data.addProperty(key, value);
    }

    /**
     * Adds an integer variable which can be used to compute events programmatically. This value will never be displayed.
     *
     * @param key   The key.
     * @param value The value.
     */
    public final void setInt(String key, int value) {
        // Stored as a JSON number under the key.
        this.data.addProperty(key, value);
    }

    /**
     * Adds a string variable which can be used to compute events programmatically. This value will never be displayed.
     *
     * @param key   The key.
     * @param value The value.
     */
    public final void setString(String key, String value) {
        // Stored as a JSON string under the key.
        this.data.addProperty(key, value);
    }
}
