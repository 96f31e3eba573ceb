/*
 * Render prop key telling CrispImageSpanFactory whether an image is a video.
 */
package im.crisp.common.markdown.image;

import io.noties.markwon.Prop;

abstract class CrispImageProps {

    private CrispImageProps() {
    }

    public static final Prop<Boolean> IS_VIDEO = Prop.of("image-is-video");
}
