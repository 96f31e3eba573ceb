/*
 * Builds URLs for an image service whose base comes from a system property with a built-in
 * default, and checks that loaded images are usable. Avatar URLs combine type, id, size and the
 * URL-encoded display name; the process URLs wrap any image URL as an encoded query parameter,
 * either for resizing or for fetching the original.
 */
package im.crisp.common.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class ImageUtils {

    private static final String UTF_8 = StandardCharsets.UTF_8.name();
    /**
     * Read once at class load, so the property must be set before this class is first used to take
     * effect.
     */
    private static final String BASE_URL = System.getProperty("crisp.image.url", "https://image.crisp.chat");
    private static final String DEFAULT_AVATAR = "unknown";
    private static final int DEFAULT_SIZE = 200;

    public enum Type {
        OPERATOR("operator"),
        VISITOR("visitor"),
        WEBSITE("website");

        private final String value;

        Type(final String value) {
            this.value = value;
        }

        private String getValue() {
            return value;
        }
    }

    @NonNull
    public static String urlFor(@NonNull final ImageUtils.Type type, @NonNull final String id, @Nullable final String name) {
        return urlFor(type, id, name, DEFAULT_SIZE);
    }

    @NonNull
    public static String urlFor(@NonNull final ImageUtils.Type type, @NonNull final String id, @Nullable final String name, final int size) {
        // A null name yields the fixed placeholder avatar value.
        String avatar = DEFAULT_AVATAR;
        if (name != null) {
            try {
                // URLEncoder uses form encoding, so a space becomes '+'; for example the name Ann
                // Lee gives avatar=Ann+Lee.
                avatar = URLEncoder.encode(name, UTF_8);
            } catch (UnsupportedEncodingException ex) {
                // Never happening
            }
        }
        // For example WEBSITE, id w1 and size 200 give the base followed by
        // /avatar/website/w1/200/?avatar= and the encoded name.
        return BASE_URL + "/avatar/" + type.getValue() + "/" + id + "/" + size + "/" + "?avatar=" + avatar;
    }

    @NonNull
    public static String urlFor(@NonNull final String url, final int width, final int height) {
        // If encoding fails the original URL is returned unchanged rather than a service URL.
        String resizedUrl = url;
        try {
            resizedUrl = BASE_URL + "/process/resize/" + "?url=" + URLEncoder.encode(url, UTF_8) + "&width=" + width + "&height=" + height;
        } catch (UnsupportedEncodingException ex) {
            // Never happening
        }
        return resizedUrl;
    }

    public static String urlFor(@NonNull final String url) {
        // As in the resize variant, the URL is encoded, so its own query stays inside the url
        // parameter.
        try {
            return BASE_URL + "/process/original" + "/?url=" + URLEncoder.encode(url, UTF_8);
        } catch (UnsupportedEncodingException ex) {
            return BASE_URL + "/process/original" + "/?url=" + url;
        }
    }

    public static boolean isValidResource(@NonNull final Drawable resource) {
        // GIFs are rejected whatever their size.
        if (resource instanceof GifDrawable) {
            return false;
        }
        // Both dimensions must exceed 1 pixel, so 1x1 images and drawables with no intrinsic size
        // (-1) are rejected.
        return resource.getIntrinsicHeight() > 1 && resource.getIntrinsicWidth() > 1;
    }

    public static boolean isValidResource(@NonNull final Bitmap resource) {
        return resource.getHeight() > 1 && resource.getWidth() > 1;
    }
}
