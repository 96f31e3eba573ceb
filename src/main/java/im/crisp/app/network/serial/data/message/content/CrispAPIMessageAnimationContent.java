/*
 * Message content for an animated image, given by a URL and a type string. It is sent as JSON
 * through toJson and stored in Nitrite through write and read, which run the base class steps
 * first.
 */
package im.crisp.app.network.serial.data.message.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIMessageAnimationContent extends CrispAPIMessageContent {

    /**
     * Used as the preview text because an animation has no caption to show.
     */
    private static final String GIF_PREVIEW_TEXT = "\uD83C\uDF89";

    public static final String URL_KEY = "url";
    public static final String TYPE_KEY = "type";

    private String url;
    private String type;

    @Override
    public String getValueText() {
        return null;
    }

    @Override
    public boolean isReadableByVisitor() {
        return true;
    }

    @Override
    public String getPreviewText() {
        return GIF_PREVIEW_TEXT;
    }

    /**
     * Details show the raw URL rather than any text.
     */
    @Override
    public String getDetailsText() {
        return url;
    }

    public String getURL() {
        return url;
    }

    @Override
    public JsonElement toJson() {
        final JsonObject object = new JsonObject();
        object.addProperty(URL_KEY, url);
        object.addProperty(TYPE_KEY, type);
        return object;
    }

    /**
     * Implement Mappable
     */

    @Override
    public Document write(NitriteMapper nitriteMapper) {
        // Starting from the base document keeps the base class's share of the stored fields.
        final Document document = super.write(nitriteMapper);
        document.put(URL_KEY, url);
        document.put(TYPE_KEY, type);
        return document;
    }

    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
        // Base read runs first, in the same order as write.
        super.read(nitriteMapper, document);
        if (document != null) {
            url = document.get(URL_KEY, String.class);
            type = (String) document.get(TYPE_KEY);
        }
    }
}
