/*
 * Describes a file attachment by name, MIME type and URL. It classifies the file as an image by
 * matching its lowercased MIME type against a fixed list built from the ImageMimeType enum, and
 * opens its URL through IntentUtils.
 */
package im.crisp.client.internal.data.content;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import im.crisp.common.utils.IntentUtils;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class FileContent extends Content {

    public static final String MIME_TYPE_JPEG = "image/jpeg";

    /**
     * Built once from the enum values in declaration order; it includes both the image/jpg and
     * image/jpeg spellings.
     */
    private static final List<String> SUPPORTED_IMAGE_MIME_TYPES = Arrays.asList(
            ImageMimeType.BMP.mimeType,
            ImageMimeType.XBMP.mimeType,
            ImageMimeType.GIF.mimeType,
            ImageMimeType.XICON.mimeType,
            ImageMimeType.JPG.mimeType,
            ImageMimeType.JPEG.mimeType,
            ImageMimeType.PNG.mimeType,
            ImageMimeType.TIFF.mimeType
    );

    public enum ImageMimeType {

        BMP("image/bmp"),
        XBMP("image/x-bitmap"),
        GIF("image/gif"),
        XICON("image/x-icon"),
        JPG("image/jpg"),
        JPEG(MIME_TYPE_JPEG),
        PNG("image/png"),
        TIFF("image/tiff");

        private final String mimeType;

        ImageMimeType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    @SerializedName("type")
    private String mimeType;

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private URL url;

    public FileContent(String name, String mimeType, URL url) {
        this.name = name;
        this.mimeType = mimeType;
        this.url = url;
    }

    /* Helpers */

    public boolean isImage() {
        // Lowercasing with Locale.ROOT keeps the match independent of the device locale:
        // "IMAGE/PNG" becomes "image/png" and matches, while "image/webp" does not.
        return SUPPORTED_IMAGE_MIME_TYPES.contains(this.mimeType.toLowerCase(Locale.ROOT));
    }

    public String getName() {
        return name;
    }

    public URL getURL() {
        return url;
    }

    public void open(Context context) {
        // Without a URL there is nothing to open, so the call does nothing.
        if (this.url == null) {
            return;
        }
        IntentUtils.openExternalUrl(context, this.url.toExternalForm());
    }
}
