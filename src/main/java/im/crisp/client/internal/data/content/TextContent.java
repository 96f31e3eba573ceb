/*
 * Plain text message content holding one string serialized under the "text" key, whose name is
 * also exposed as TEXT_FIELD.
 */
package im.crisp.client.internal.data.content;

import com.google.gson.annotations.SerializedName;

public final class TextContent extends Content {

    /* Content Fields */

    public static final String TEXT_FIELD = "text";

    /* Content */

    @SerializedName(TEXT_FIELD)
    private String text;

    public TextContent(String text) {
        this.text = text;
    }

    /* Getters */

    public String getText() {
        return text;
    }
}
