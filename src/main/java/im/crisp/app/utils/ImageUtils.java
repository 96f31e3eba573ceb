/*
 * Builds image-service URLs: avatar URLs from a type, a website id and an optional username, and
 * resize or original proxy URLs for a source image. The base URL comes from the crisp.image.url
 * system property, with the public image host as the fallback. Usernames and sources are
 * URL-encoded as UTF-8.
 */
package im.crisp.app.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class ImageUtils {

    public enum Type {
        OPERATOR("operator"),
        VISITOR("visitor"),
        WEBSITE("website");

        private final String value;

        Type(@NonNull String value) {
            this.value = value;
        }

        @NonNull
        private String getValue() {
            return value;
        }

    }

    /**
     * Read once at class load, so setting the property later has no effect.
     */
    private static final String BASE_URL = System.getProperty("crisp.image.url", "https://image.crisp.chat");

    private static final int DEFAULT_SIZE = 200;
    private static final String DEFAULT_AVATAR = "unknown";

    /**
     * Charset name in the String form that URLEncoder.encode(String, String) takes.
     */
    private static final String UTF_8 = StandardCharsets.UTF_8.name();

    @NonNull
    public static String urlFor(@NonNull Type type, @NonNull String websiteId, @Nullable String username) {
        return urlFor(type, websiteId, username, DEFAULT_SIZE);
    }

    @NonNull
    public static String urlFor(@NonNull Type type, @NonNull String websiteId, @Nullable String username, int size) {
        // A null username yields the default avatar value; a name is encoded, e.g. "a b" becomes
        // "a+b".
        String avatar = DEFAULT_AVATAR;
        if (username != null) {
            try {
                // UTF-8 is always supported by Java, so this catch is not reached and the avatar
                // keeps the encoded name.
                avatar = URLEncoder.encode(username, UTF_8);
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        // The type's lowercase value is used, e.g. operator, not the enum's constant name;
        // size 200 gives ".../200/?avatar=...".
        return BASE_URL + "/avatar/" + type.getValue() + "/" + websiteId + "/" + size + "/?avatar=" + avatar;
    }

    @NonNull
    public static String urlFor(@NonNull String source, int width, int height) {
        String url;

        try {
            // E.g. source "a b" at 100 × 50 gives "/process/resize/?url=a+b&width=100&height=50"
            // after the base URL.
            url = BASE_URL + "/process/resize/?url=" + URLEncoder.encode(source, UTF_8) + "&width=" + width + "&height=" + height;
        } catch (UnsupportedEncodingException e) {
            // The fallback returns the source itself, not a resized proxy URL.
            url = source;
        }

        return url;
    }

    @NonNull
    public static String urlFor(@NonNull String source) {
        try {
            return BASE_URL + "/process/original/?url=" + URLEncoder.encode(source, UTF_8);
        } catch (UnsupportedEncodingException e) {
            // The fallback appends the source unencoded.
            return BASE_URL + "/process/original/?url=" + source;
        }
    }

}
