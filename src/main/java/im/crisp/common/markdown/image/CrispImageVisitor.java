package im.crisp.common.markdown.image;

import androidx.annotation.NonNull;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.image.ImageProps;

import org.commonmark.node.Image;
import org.commonmark.node.Link;

/** @noinspection unused RedundantSuppression */
public class CrispImageVisitor implements MarkwonVisitor.NodeVisitor<Image> {

    public CrispImageVisitor() {
        super();
    }

    /**
     * Mirrors the library image visitor but also records the video flag.
     */
    @Override
    public void visit(@NonNull MarkwonVisitor visitor, @NonNull Image image) {
        // if we should not render an image, just visit children
        final SpanFactory spanFactory = visitor.configuration()
                .spansFactory().get(CrispImage.class);
        if (null == spanFactory) {
            visitor.visitChildren(image);
            return;
        }
        final int length = visitor.length();
        visitor.visitChildren(image);
        // in case of alt child node (Text) - we might end with no elements,
        // thus we do not have to set any span
        if (length == visitor.length()) {
            // this is a very important part, without it our span (which does not operate on actual text)
            // won't be applied
            visitor.builder().append('\uFFFC');
        }
        final MarkwonConfiguration configuration = visitor.configuration();
        final RenderProps renderProps = visitor.renderProps();
        final boolean replacementLink = image.getParent() instanceof Link;

        final String destination = configuration.imageDestinationProcessor()
                .process(image.getDestination());
        ImageProps.DESTINATION.set(renderProps, destination);
        ImageProps.REPLACEMENT_TEXT_IS_LINK.set(renderProps, replacementLink);
        // Always clears the size so the resolver's width stretching applies.
        ImageProps.IMAGE_SIZE.set(renderProps, null);
        // Plain Image nodes are never videos.
        final boolean isVideo = image instanceof CrispImage && ((CrispImage) image).isVideo();
        CrispImageProps.IS_VIDEO.set(renderProps, isVideo);

        // The span covers everything appended since length, including the placeholder character.
        visitor.setSpans(length, spanFactory.getSpans(configuration, renderProps));
    }
}
