/*
 * Holds a link preview attached to a message: the linked URL, its website and title, plus an
 * optional nested block with an excerpt, image and embed. The preview is stored in Nitrite through
 * the Mappable write and read pair. write nests the inner block as its own Document under the
 * preview key, and read rebuilds that block only when the sub-document is present, so a preview
 * without it keeps preview null. hasImage, getImageURL and isVideo derive display checks from the
 * stored fields, and open hands the URL to IntentUtils.openExternalUrl.
 */
package im.crisp.app.network.serial.data.message;

import android.content.Context;

import im.crisp.common.utils.IntentUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIMessagePreview implements Mappable {

    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";
    public static final String WEBSITE_KEY = "website";
    public static final String PREVIEW_KEY = "preview";

    /**
     * The URL's host, lowercased, is compared for exact equality with these entries, so a
     * subdomain other than the listed www forms does not match; for example m.youtube.com is not
     * treated as video.
     */
    private static final List<String> KNOWN_VIDEO_HOSTS = Arrays.asList(
            "dai.ly",
            "dailymotion.com",
            "www.dai.ly",
            "www.dailymotion.com",
            "youtu.be",
            "youtube.com",
            "www.youtube.com"
    );

    /**
     * Inner block kept as a separate Document; the outer class reads its image field directly in
     * hasImage and getImageURL.
     */
    public static final class EmbeddedPreview implements Mappable {

        public static final String EXCERPT_KEY = "excerpt";
        public static final String IMAGE_KEY = "image";
        public static final String EMBED_KEY = "embed";

        private String excerpt;
        private String image;
        private String embed;

        @Override
        public Document write(NitriteMapper nitriteMapper) {
            final Document document = new Document();
            document.put(EXCERPT_KEY, this.excerpt);
            document.put(IMAGE_KEY, this.image);
            document.put(EMBED_KEY, this.embed);
            return document;
        }

        @Override
        public void read(NitriteMapper nitriteMapper, Document document) {
            // A null document leaves all three fields as they were rather than clearing them.
            if (document != null) {
                excerpt = (String) document.get(EXCERPT_KEY);
                image = document.get(IMAGE_KEY, String.class);
                embed = document.get(EMBED_KEY, String.class);
            }
        }
    }

    private String url;
    private String website;
    private String title;
    private EmbeddedPreview preview;

    /**
     * Requires both the block and its image, which lets getImageURL read preview.image without a
     * null check of its own.
     */
    public boolean hasImage() {
        return preview != null && preview.image != null;
    }

    public String getImageURL() {
        return hasImage() ? preview.image : null;
    }

    public boolean isVideo() {
        try {
            final URL hostURL = new URL(url);
            return KNOWN_VIDEO_HOSTS.contains(hostURL.getHost().toLowerCase(Locale.ROOT));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    public String getURL() {
        return url;
    }

    public void open(Context context) {
        IntentUtils.openExternalUrl(context, url);
    }

    @Override
    public Document write(NitriteMapper nitriteMapper) {
        final Document document = new Document();
        document.put(URL_KEY, url);
        document.put(WEBSITE_KEY, website);
        document.put(TITLE_KEY, title);
        // A missing block is written as null, so read finds no sub-document and leaves preview
        // null.
        document.put(PREVIEW_KEY, preview != null ? preview.write(nitriteMapper) : null);
        return document;
    }

    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
        if (document != null) {
            url = document.get(URL_KEY, String.class);
            website = (String) document.get(WEBSITE_KEY);
            title = (String) document.get(TITLE_KEY);
            // The value is cast to Document, so it must have been stored in the nested form that
            // write produces.
            final Document previewDocument = (Document) document.get(PREVIEW_KEY);
            if (previewDocument != null) {
                preview = new EmbeddedPreview();
                preview.read(nitriteMapper, previewDocument);
            }
        }
    }
}
