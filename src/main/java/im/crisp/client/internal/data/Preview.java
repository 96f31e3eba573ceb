/*
 * Holds link preview data read from JSON keys: a page URL, title, site name and an embedded block
 * with an image. Callers check hasImage before reading the image URL, classify the link as a video
 * by looking up its host in a fixed list, and pass the URL to an external opener.
 */
package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

import im.crisp.common.utils.IntentUtils;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Preview data from an entity such as an URL and an icon.
 */
public final class Preview {

    /**
     * Matched exactly against the lowercased host, so hosts such as m.youtube.com are not in the
     * list and isVideo returns false for them.
     */
    private static final List<String> knownVideoHosts = Arrays.asList(
            "youtube.com",
            "www.youtube.com",
            "dailymotion.com",
            "www.dailymotion.com"
    );

    /** Website URL */
    @SerializedName("url")
    private URL url;

    /** Website title */
    @SerializedName("title")
    private String title;

    /** Website name */
    @SerializedName("website")
    private String website;

    /** Embedded preview */
    @SerializedName("preview")
    private EmbeddedPreview preview;

    //// Constructors

    private Preview(URL url, String title) {
        this.url = url;
        this.title = title;
    }

    /// Title

    public String getTitle() {
        return this.title;
    }

    /// Image

    public boolean hasImage() {
        return this.preview != null && this.preview.image != null;
    }

    public URL getImageURL() {
        return this.hasImage() ? this.preview.image : null;
    }

    /// Video

    public boolean isVideo() {
        // The host is lowercased with the root locale, so the match does not depend on the device
        // locale.
        return this.url != null && knownVideoHosts.contains(this.url.getHost().toLowerCase(Locale.ROOT));
    }

    /// URL

    public URL getURL() {
        return this.url;
    }

    public void open(android.content.Context context) {
        // Without a URL there is nothing to open, so the call does nothing.
        if (this.url == null) {
            return;
        }

        IntentUtils.openExternalUrl(context, this.url.toExternalForm());
    }

    //// EmbeddedPreview Class

    private static final class EmbeddedPreview {

        /** Resource excerpt */
        @SerializedName("excerpt")
        private String excerpt;

        /** Resource icon */
        @SerializedName("image")
        private URL image;

        /** Resource embedded content URL */
        @SerializedName("embed")
        private URL embed;

    }

}
