/*
 * Markwon plugin that wires the custom syntax into rendering. It installs the inline parser
 * extension and renders CrispColor nodes as color spans. It also sends link clicks to
 * CrispLinkResolver and replaces smiley text with image spans as text is added. processMarkdown
 * stores the trimmed input length before parsing; the smiley listener uses it to draw a smiley
 * large when it is the whole message.
 */
package im.crisp.common.markdown.parser;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import im.crisp.common.markdown.color.CrispColor;
import im.crisp.common.markdown.color.CrispColorProps;
import im.crisp.common.markdown.color.CrispColorSpanFactory;
import im.crisp.common.markdown.link.CrispLinkResolver;
import im.crisp.common.markdown.smiley.CrispSmiley;
import im.crisp.common.markdown.smiley.CrispSmileySpan;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.SpannableBuilder;
import io.noties.markwon.core.CorePlugin;

import java.lang.ref.WeakReference;
import java.util.Collections;

import org.commonmark.parser.Parser;

/**
 * Inline parser plugin for Markdown.
 */
public final class CrispInlineParserPlugin extends AbstractMarkwonPlugin {

    @NonNull
    private final SmileyTextAddedListener smileyListener;

    @ColorInt
    private int defaultColor;

    private final boolean linkifyImages;

    @NonNull
    public static CrispInlineParserPlugin create(@NonNull Context context) {
        return new CrispInlineParserPlugin(context, Color.WHITE, false);
    }

    @NonNull
    public static CrispInlineParserPlugin create(@NonNull Context context, @ColorInt int defaultColor) {
        return new CrispInlineParserPlugin(context, defaultColor, false);
    }

    @NonNull
    public static CrispInlineParserPlugin create(@NonNull Context context, boolean linkifyImages) {
        return new CrispInlineParserPlugin(context, Color.WHITE, linkifyImages);
    }

    @NonNull
    public static CrispInlineParserPlugin create(@NonNull Context context, @ColorInt int defaultColor, boolean linkifyImages) {
        return new CrispInlineParserPlugin(context, defaultColor, linkifyImages);
    }

    private CrispInlineParserPlugin(@NonNull Context context, @ColorInt int defaultColor, boolean linkifyImages) {
        smileyListener = new SmileyTextAddedListener(context);
        this.defaultColor = defaultColor;
        this.linkifyImages = linkifyImages;
    }

    @Override
    public void configure(@NonNull MarkwonPlugin.Registry registry) {
        // Registering with the core plugin makes each text run the visitor appends pass through
        // onTextAdded.
        registry.require(
            CorePlugin.class,
            corePlugin -> corePlugin.addOnTextAddedListener(smileyListener)
        );
    }

    @Override
    public void configureParser(@NonNull Parser.Builder builder) {
        builder.extensions(Collections.singleton(CrispInlineParserExtension.create(linkifyImages)));
    }

    @Override
    public void configureConfiguration(@NonNull MarkwonConfiguration.Builder builder) {
        builder.linkResolver(new CrispLinkResolver());
    }

    @Override
    public void configureVisitor(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(CrispColor.class, (visitor, node) -> {
            // The length before visiting children is where this node's text begins, so the spans
            // set afterwards cover exactly the children's output.
            int length = visitor.length();
            visitor.visitChildren(node);
            // The color must be in render props before setSpansForNodeOptional, because the span
            // factory reads it from there.
            CrispColorProps.COLOR.set(visitor.renderProps(), node.getColor());
            visitor.setSpansForNodeOptional(node, length);
        });
    }

    @Override
    public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {
        builder.setFactory(CrispColor.class, new CrispColorSpanFactory(defaultColor));
    }

    @NonNull
    @Override
    public String processMarkdown(@NonNull String markdown) {
        // Must run before rendering, because the listener compares matches with this length.
        // Example: ":D" trims to 2 and its match is also 2, so it is drawn large; in "hi :D" (5)
        // the match " :D" is 3, so it is small.
        smileyListener.setLength(markdown.trim().length());
        return super.processMarkdown(markdown);
    }

    private static final class SmileyTextAddedListener implements CorePlugin.OnTextAddedListener {

        /**
         * Trimmed length of the markdown being rendered, shared by all text runs of that render.
         */
        private int length;

        /**
         * Held weakly so this listener does not keep the context alive; once it is cleared,
         * smileys stay as plain text.
         */
        @NonNull
        private final WeakReference<Context> context;

        private SmileyTextAddedListener(@NonNull Context context) {
            this.context = new WeakReference<>(context);
        }

        private void setLength(int length) {
            this.length = length;
        }

        @Override
        public void onTextAdded(@NonNull MarkwonVisitor visitor, @NonNull String text, int start) {
            SpannableBuilder builder = visitor.builder();
            Context context = this.context.get();
            if (context != null) {
                // Smiley offsets are relative to text, so adding start, the text's position in the
                // builder, places them in the whole output.
                for (CrispSmileySpan entry : CrispSmiley.getSmileySpans(context, text, length)) {
                    builder.setSpan(
                        entry.getSpan(),
                        entry.getStart() + start,
                        entry.getEnd() + start,
                        entry.getFlags()
                    );
                }
            }
        }

    }

}
