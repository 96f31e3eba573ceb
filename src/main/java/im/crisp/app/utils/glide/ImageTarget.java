/*
 * Image target that shows a tinted placeholder icon while a picture loads and the picture once it
 * arrives, and that lazily computes pixel sizes for images, previews and carousel items. The two
 * hooks undo each other: setPlaceholder sets an icon, a tint, a scale type and a background, and
 * setResource resets all four. So a view reused between requests never shows a tinted image or the
 * placeholder background behind a loaded one.
 */
package im.crisp.app.utils.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;
import im.crisp.app.utils.ColorUtils;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.glide.AbstractTarget;

/**
 * CustomTarget to load images
 */
public final class ImageTarget extends AbstractTarget {
    /**
     * Only chooses the placeholder tint: primary white when true, secondary grey otherwise.
     */
    private final boolean isOperator;
    /**
     * Shared pixel sizes, zero until the first ImageTarget is built; they are public and static,
     * so a change made anywhere affects every user.
     */
    public static int IMG_WIDTH = 0;
    public static int IMG_HEIGHT = 0;
    public static int PREVIEW_WIDTH = 0;
    public static int PREVIEW_HEIGHT = 0;
    public static int CAROUSEL_SIZE = 0;

    public ImageTarget(@NonNull AppCompatImageView imageView) {
        this(imageView, null, false);
    }

    public ImageTarget(@NonNull AppCompatImageView imageView, boolean isOperator) {
        this(imageView, null, isOperator);
    }

    public ImageTarget(@NonNull AppCompatImageView imageView, @NonNull ShimmerFrameLayout shimmer) {
        this(imageView, shimmer, false);
    }

    public ImageTarget(@NonNull AppCompatImageView imageView, @Nullable ShimmerFrameLayout shimmer, boolean isOperator) {
        super(imageView, shimmer);

        // A single zero among the five reruns all five conversions; once all are non-zero, later
        // instances reuse them even when their view has a different Context, so a later density
        // change is not picked up.
        if (IMG_WIDTH == 0 || IMG_HEIGHT == 0 || PREVIEW_WIDTH == 0 || PREVIEW_HEIGHT == 0 || CAROUSEL_SIZE == 0) {
            // Initialise image sizes
            Context context = imageView.getContext();
            ImageTarget.IMG_WIDTH = EnvironmentUtils.dpToPx(context, 280);
            ImageTarget.IMG_HEIGHT = EnvironmentUtils.dpToPx(context, 180);
            ImageTarget.PREVIEW_WIDTH = EnvironmentUtils.dpToPx(context, 156);
            ImageTarget.PREVIEW_HEIGHT = EnvironmentUtils.dpToPx(context, 100);
            ImageTarget.CAROUSEL_SIZE = EnvironmentUtils.dpToPx(context, 170);
        }

        this.isOperator = isOperator;
    }

    @Override
    protected void setPlaceholder(@NonNull AppCompatImageView imageView) {
        Resources r = imageView.getResources();
        int color = ColorUtils.getColor(r, isOperator ? R.color.primary_white_1 : R.color.secondary_grey_1);
        int bgColor = ColorUtils.getColor(r, R.color.secondary_black_1_alpha7);
        imageView.setImageResource(R.drawable.img_placeholder_icon);
        imageView.setColorFilter(color);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundColor(bgColor);
    }

    @Override
    protected void setResource(@NonNull AppCompatImageView imageView, @NonNull Drawable resource) {
        imageView.setImageDrawable(resource);
        // Needed because the placeholder tint would otherwise colour the loaded image.
        imageView.clearColorFilter();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Removes the translucent placeholder background so it does not show through transparent
        // parts of the image.
        imageView.setBackground(null);
    }
}
