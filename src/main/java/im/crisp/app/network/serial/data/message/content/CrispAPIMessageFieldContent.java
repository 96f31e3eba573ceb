/*
 * Message content for a form field: an id, a prompt text, an explanation and an answer value, sent
 * as JSON and stored in Nitrite. The prompt is both the preview and the details text, the answer
 * is the value text, and visitors can read the content.
 */
package im.crisp.app.network.serial.data.message.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;

public class CrispAPIMessageFieldContent extends CrispAPIMessageContent {

    public static final String ID_KEY = "id";
    public static final String TEXT_KEY = "text";
    public static final String EXPLAIN_KEY = "explain";
    public static final String VALUE_KEY = "value";

    private String id;
    private String text;
    private String explain;
    private String value;

    @Override
    public final String getPreviewText() {
        return text;
    }

    @Override
    public final String getDetailsText() {
        return text;
    }

    /**
     * Goes through getValue, so the value text is the stored answer, or null when the field has
     * none.
     */
    @Override
    public final String getValueText() {
        return getValue();
    }

    @Override
    public final boolean isReadableByVisitor() {
        return true;
    }

    @Override
    public final JsonElement toJson() {
        final JsonObject object = new JsonObject();
        object.addProperty(ID_KEY, this.id);
        object.addProperty(TEXT_KEY, this.text);
        object.addProperty(EXPLAIN_KEY, this.explain);
        // A field without a value leaves that key out of the JSON instead of sending null, while
        // id, text and explain are added even when null; write stores all four keys regardless.
        if (this.value != null) {
            object.addProperty(VALUE_KEY, this.value);
        }
        return object;
    }

    /**
     * Getters
     */

    public final String getExplain() {
        return explain;
    }

    public final String getText() {
        return text;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Implement Mappable
     */

    @Override
    public Document write(NitriteMapper nitriteMapper) {
        // Builds on the base document so the base class's share of the stored fields is kept.
        final Document document = super.write(nitriteMapper);
        document.put(ID_KEY, this.id);
        document.put(TEXT_KEY, this.text);
        document.put(EXPLAIN_KEY, this.explain);
        document.put(VALUE_KEY, this.value);
        return document;
    }

    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
        super.read(nitriteMapper, document);
        // Each key is read with a plain cast, so every stored value must be a String or null; a
        // null document leaves the fields as they were.
        if (document != null) {
            id = (String) document.get(ID_KEY);
            text = (String) document.get(TEXT_KEY);
            explain = (String) document.get(EXPLAIN_KEY);
            value = (String) document.get(VALUE_KEY);
        }
    }
}
