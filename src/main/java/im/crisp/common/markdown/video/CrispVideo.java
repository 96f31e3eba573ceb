/*
 * Describes an embedded video from a platform key, title and id, and converts it into a commonmark
 * link node. PARSER_REGEX matches text such as ${youtube}[Intro](abc-1), whose three groups feed
 * the constructor. nodeFromVideo builds the watch link and puts inside it either a thumbnail image
 * or, when the platform has no thumbnail, the title as plain text.
 */
package im.crisp.common.markdown.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.common.markdown.image.CrispImage;

import java.util.regex.Pattern;

import org.commonmark.node.Link;
import org.commonmark.node.Node;
import org.commonmark.node.Text;

public final class CrispVideo {
    private static final String DAILYMOTION_THUMBNAIL_PREFIX = "https://www.dailymotion.com/thumbnail/video/";
    private static final String DAILYMOTION_VIDEO_PREFIX = "https://www.dailymotion.com/video/";
    private static final String YOUTUBE_THUMBNAIL_PREFIX = "https://img.youtube.com/vi/";
    private static final String YOUTUBE_VIDEO_PREFIX = "https://www.youtube.com/watch?v=";
    private static final String VIMEO_VIDEO_PREFIX = "https://vimeo.com/";
    private static final String YOUTUBE_THUMBNAIL_SUFFIX = "/hqdefault.jpg";

    private static final String DAILYMOTION_KEY = "dailymotion";
    private static final String YOUTUBE_KEY = "youtube";
    private static final String VIMEO_KEY = "vimeo";

    private final Platform platform;
    private final String title;
    private final String id;

    /**
     * Known platforms, keyed by the same lowercase names the regex accepts.
     */
    private enum Platform {
        DAILYMOTION(DAILYMOTION_KEY),
        VIMEO(VIMEO_KEY),
        YOUTUBE(YOUTUBE_KEY);

        private final String value;

        Platform(final String value) {
            this.value = value;
        }

        private String getValue() {
            return value;
        }

        @Nullable
        private static Platform fromValue(final String value) {
            for (final Platform p : values()) {
                if (p.getValue().equals(value)) {
                    return p;
                }
            }
            return null;
        }
    }

    /**
     * Group 1 is the platform, group 2 the title (may be empty, and greedy, so it can contain
     * ']'), group 3 the id limited to letters, digits and hyphens; the match is anchored only at
     * the start.
     */
    public static final Pattern PARSER_REGEX = Pattern.compile("^\\$\\{(dailymotion|vimeo|youtube)\\}\\[(.*)\\]\\(([a-zA-Z0-9\\-]+)\\)");

    public CrispVideo(@NonNull final String platform, @NonNull final String title, @NonNull final String id) {
        // An unknown platform string leaves platform null instead of throwing.
        this.platform = Platform.fromValue(platform);
        this.title = title;
        this.id = id;
    }

    @Nullable
    private String getTitle() {
        // An empty title maps to null so nodeFromVideo falls back to the video link as the visible
        // title.
        return !title.isEmpty() ? title : null;
    }

    @Nullable
    private String getThumbnailLink() {
        if (platform != null) {
            switch (platform) {
                case YOUTUBE:
                    // For example id abc gives the YouTube thumbnail prefix, then abc, then
                    // /hqdefault.jpg.
                    return YOUTUBE_THUMBNAIL_PREFIX + id + YOUTUBE_THUMBNAIL_SUFFIX;
                case DAILYMOTION:
                    return DAILYMOTION_THUMBNAIL_PREFIX + id;
                // There is no cover link for Vimeo
                default:
                    return null;
            }
        }
        return null;
    }

    @Nullable
    private String getVideoLink() {
        if (platform != null) {
            switch (platform) {
                case YOUTUBE:
                    return YOUTUBE_VIDEO_PREFIX + id;
                case VIMEO:
                    return VIMEO_VIDEO_PREFIX + id;
                case DAILYMOTION:
                    return DAILYMOTION_VIDEO_PREFIX + id;
            }
        }
        return null;
    }

    @NonNull
    public static Node nodeFromVideo(@NonNull final CrispVideo video) {
        final String thumbnailLink = video.getThumbnailLink();
        final String videoLink = video.getVideoLink();
        String title = video.getTitle();
        // With no title the URL itself is shown; for a Vimeo id 42 that is the Vimeo prefix
        // followed by 42.
        if (title == null) {
            title = videoLink;
        }
        Link link;
        // When a video thumbnail is available, we insert an image into the node link.
        if (thumbnailLink != null) {
            link = new Link(videoLink, null);
            final Node image = new CrispImage(thumbnailLink, title, true);
            link.appendChild(image);
        // For Vimeo videos, we have only the title to display.
        } else {
            // In this branch the title is also set on the Link as its title attribute.
            link = new Link(videoLink, title);
            Node text = new Text(title);
            link.appendChild(text);
        }
        return link;
    }
}
