/*
 * Audio message content mapped from JSON: a URL, a duration as an int, and a MIME type read from
 * the "type" key that has no getter.
 */
package im.crisp.client.internal.data.content;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

public final class AudioContent extends Content {

    @SerializedName("url")
    private URL url;

    @SuppressWarnings("unused")
    @SerializedName("type")
    private String mimeType;

    @SerializedName("duration")
    private int duration;

    public URL getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }
}
