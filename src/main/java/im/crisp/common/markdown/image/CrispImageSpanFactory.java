/*
 * Span factory that builds a new rounded CrispAsyncDrawable for each image from the render props
 * set by CrispImageVisitor. All images it creates share one corner radius and one play-icon
 * drawable.
 */
package im.crisp.common.markdown.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import im.crisp.common.utils.EnvironmentUtils;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.image.AsyncDrawableSpan;
import io.noties.markwon.image.ImageProps;
import io.noties.markwon.image.ImageSpanFactory;

public final class CrispImageSpanFactory extends ImageSpanFactory {

    private final int radius;
    private final BitmapDrawable videoDrawable;

    public CrispImageSpanFactory(@Nullable Context context) {
        super();
        // The corner radius is 4 dp, converted to pixels once at construction.
        radius = EnvironmentUtils.dpToPx(context, 4);
        int resId = EnvironmentUtils.getDrawableResId(context, "crisp_play_button");
        // The play icon is looked up by name; a zero id leaves it null, and a found drawable must
        // be a BitmapDrawable for the cast to hold.
        videoDrawable = resId != 0 ? (BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), resId, null) : null;
    }

    @Override
    public Object getSpans(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps props) {
        // DESTINATION must already be set by the visitor. IS_VIDEO may be absent, which
        // CrispAsyncDrawable treats as false, and the replacement-text flag defaults to false.
        return new AsyncDrawableSpan(
                configuration.theme(),
                new CrispAsyncDrawable(
                        ImageProps.DESTINATION.require(props),
                        configuration.asyncDrawableLoader(),
                        configuration.imageSizeResolver(),
                        ImageProps.IMAGE_SIZE.get(props),
                        radius,
                        CrispImageProps.IS_VIDEO.get(props),
                        videoDrawable
                ),
                AsyncDrawableSpan.ALIGN_BOTTOM,
                ImageProps.REPLACEMENT_TEXT_IS_LINK.get(props, false)
        );
    }
}
