/*
 * Commonmark image node with a video flag, which stays false unless the three-argument constructor
 * sets it; CrispImageVisitor reads the flag to request a play-icon overlay.
 */
package im.crisp.common.markdown.image;

import org.commonmark.node.Image;

public final class CrispImage extends Image {

    private boolean isVideo;

    public CrispImage() {
        super();
    }

    public CrispImage(String destination, String title) {
        super(destination, title);
    }

    public CrispImage(String destination, String title, boolean isVideo) {
        super(destination, title);
        this.isVideo = isVideo;
    }

    boolean isVideo() {
        return isVideo;
    }

    @Override
    protected String toStringAttributes() {
        return super.toStringAttributes() + ", isVideo=" + isVideo;
    }
}
