/*
 * Form-field message content whose user-entered value decides whether it still counts as required.
 * It also holds a local excerpt that Gson's default settings skip because the field is transient,
 * and copyTransientFields carries that excerpt over from a freshly parsed instance.
 */
package im.crisp.client.internal.data.content;

import com.google.gson.annotations.SerializedName;

public final class FieldContent extends Content {

    @SerializedName("id")
    private String id;
    @SerializedName("required")
    private boolean required;
    @SerializedName("explain")
    private String explain;
    @SerializedName("text")
    private String text;
    @SerializedName("value")
    private String value;

    @SuppressWarnings("unused")
    @SerializedName("excerpt")
    private transient String excerpt;

    public String getExplain() {
        return explain;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExcerpt() {
        return (this.excerpt != null) ? this.excerpt : "";
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    /* Helpers */

    @Override
    public boolean isRequired() {
        // Example: required true with value null gives true; after setValue("x") it gives false,
        // and setting null again makes it true once more.
        return this.required && this.value == null;
    }

    @Override
    public void copyTransientFields(Content freshObject) {
        // Any other Content type is ignored, so the excerpt stays as it was.
        if (freshObject instanceof FieldContent) {
            FieldContent freshField = (FieldContent) freshObject;

            this.excerpt = freshField.excerpt;
        }
    }
}
