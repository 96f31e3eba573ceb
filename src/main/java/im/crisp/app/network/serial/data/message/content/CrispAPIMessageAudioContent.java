/*
 * Message content for a voice clip: a URL, a duration in seconds and a MIME type, sent as JSON and
 * stored in Nitrite like the other content types. Clips built from a URL and a duration are always
 * tagged as m4a. Clips from JSON or the database use the no-argument constructor and get their
 * fields from read or Gson.
 */
package im.crisp.app.network.serial.data.message.content;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URL;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIMessageAudioContent extends CrispAPIMessageContent {

    public static final String MIME_TYPE_M4A = "audio/x-m4a";
    public static final int DURATION_MAX = 60;

    public static final String URL_KEY = "url";
    public static final String DURATION_KEY = "duration";
    public static final String TYPE_KEY = "type";

    private String url;
    private int duration;
    private String type;

    public CrispAPIMessageAudioContent() {
    }

    public CrispAPIMessageAudioContent(URL url, int durationSeconds) {
        // Keeps the URL in its string form, so toJson and write both hold a plain string, and
        // getUri parses it back.
        this.url = url.toExternalForm();
        this.duration = durationSeconds;
        this.type = MIME_TYPE_M4A;
    }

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
        return "\uD83C\uDFA7";
    }

    @Override
    public String getDetailsText() {
        return url;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Parsed again on each call; the result is not cached.
     */
    public Uri getUri() {
        return Uri.parse(url);
    }

    @Override
    public JsonElement toJson() {
        final JsonObject object = new JsonObject();
        object.addProperty(DURATION_KEY, duration);
        object.addProperty(URL_KEY, url);
        object.addProperty(TYPE_KEY, type);
        return object;
    }

    /**
     * Implement Mappable
     */

    @Override
    public Document write(NitriteMapper nitriteMapper) {
        final Document document = super.write(nitriteMapper);
        document.put(DURATION_KEY, duration);
        document.put(URL_KEY, url);
        document.put(TYPE_KEY, type);
        return document;
    }

    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
        super.read(nitriteMapper, document);
        if (document != null) {
            // The stored duration must be an Integer, because it is cast and unboxed into the int
            // field.
            duration = (Integer) document.get(DURATION_KEY);
            url = document.get(URL_KEY, String.class);
            type = (String) document.get(TYPE_KEY);
        }
    }
}
