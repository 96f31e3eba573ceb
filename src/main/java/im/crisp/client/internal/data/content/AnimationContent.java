/*
 * Holds the url read from an animation payload. Gson fills the fields by reflection from the JSON
 * keys named in SerializedName.
 */
package im.crisp.client.internal.data.content;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

/**
 * Animated image (GIF) attachment deserialized by Gson; the "type" field is read but never exposed.
 */
public final class AnimationContent extends Content {

    @SerializedName("url")
    private URL url;

    @SuppressWarnings("unused")
    @SerializedName("type")
    private String type;

    /**
     * Null when the payload has no url key.
     */
    public URL getUrl() {
        return url;
    }
}
