/*
 * Markwon plugin that colours code, quotes and links from two caller colours. It also routes both
 * plain Image nodes and CrispImage nodes through this package's size resolver, span factory and
 * visitor. The visitor looks up the span factory registered here for CrispImage, so the two hooks
 * must stay registered together. Without that factory, images render only as their alt text.
 */
package im.crisp.common.markdown;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.common.markdown.image.CrispImage;
import im.crisp.common.markdown.image.CrispImageSizeResolver;
import im.crisp.common.markdown.image.CrispImageSpanFactory;
import im.crisp.common.markdown.image.CrispImageVisitor;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.core.MarkwonTheme;

import java.lang.ref.WeakReference;

import org.commonmark.node.Image;

/** @noinspection unused*/
public final class CrispThemePlugin extends AbstractMarkwonPlugin {

    /**
     * A weak reference does not keep the Context alive, so get() may return null when
     * configureSpansFactory runs; that null is passed on as-is.
     */
    private final WeakReference<Context> context;

    private final int textColor;
    private final int blockBackground;
    private final int linkTextColor;

    public CrispThemePlugin(
            @Nullable Context context,
            int textColor,
            int linkTextColor
    ) {
        this.context = new WeakReference<>(context);
        this.textColor = textColor;
        this.linkTextColor = linkTextColor;
        // This is the text colour at alpha 51 of 255 (20%), shared by quotes, inline code and code
        // blocks; for white text it is argb(51, 255, 255, 255).
        this.blockBackground = Color.argb(51, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
    }

    public static CrispThemePlugin create(@Nullable Context context) {
        // -1 is 0xFFFFFFFF, so this variant colours text, code and links opaque white.
        return new CrispThemePlugin(context, -1, -1);
    }

    public static CrispThemePlugin create(
            @Nullable Context context,
            int textColor,
            int linkTextColor
    ) {
        return new CrispThemePlugin(context, textColor, linkTextColor);
    }

    @Override
    public void configureTheme(@NonNull MarkwonTheme.Builder builder) {
        builder
                .headingBreakHeight(0)
                .linkColor(linkTextColor)
                .blockQuoteColor(blockBackground)
                .codeTextColor(textColor)
                .codeBackgroundColor(blockBackground)
                .codeBlockTextColor(textColor)
                .codeBlockBackgroundColor(blockBackground);
    }


    @Override
    public void configureConfiguration(@NonNull MarkwonConfiguration.Builder builder) {
        builder.imageSizeResolver(new CrispImageSizeResolver());
    }

    @Override
    public void configureSpansFactory( @NonNull MarkwonSpansFactory.Builder builder) {
        // One factory instance serves both Image and CrispImage, so standard images and
        // video-tagged images share the same corner radius and play-icon drawable.
        CrispImageSpanFactory crispImageSpanFactory = new CrispImageSpanFactory(context.get());
        builder.setFactory(Image.class, crispImageSpanFactory);
        builder.setFactory(CrispImage.class, crispImageSpanFactory);
    }

    @Override
    public void configureVisitor(@NonNull MarkwonVisitor.Builder builder) {
        CrispImageVisitor crispImageVisitor = new CrispImageVisitor();
        builder.on(Image.class, crispImageVisitor);
        builder.on(CrispImage.class, crispImageVisitor);
    }
}
