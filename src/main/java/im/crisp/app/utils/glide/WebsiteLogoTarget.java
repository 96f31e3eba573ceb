/*
 * Website logo target that shows the default website menu icon while loading and the fetched logo
 * afterwards. The first instance fills two shared sizes, one for logos and one for favicons, from
 * its view's Context.
 */
package im.crisp.app.utils.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.glide.AbstractTarget;

/**
 * CustomTarget to load website logos
 */
public final class WebsiteLogoTarget extends AbstractTarget {
    /**
     * Both stay zero until a WebsiteLogoTarget is built; later instances reuse them unchanged.
     */
    public static int LOGO_SIZE = 0;
    public static int FAVICON_SIZE = 0;

    public WebsiteLogoTarget(@NonNull AppCompatImageView imageView) {
        this(imageView, null);
    }

    public WebsiteLogoTarget(@NonNull AppCompatImageView imageView, @Nullable ShimmerFrameLayout shimmer) {
        super(imageView, shimmer);

        // If either size is zero both are recomputed, so the pair is always set together from the
        // same Context.
        if (LOGO_SIZE == 0 || FAVICON_SIZE == 0) {
            // Initialise icon sizes
            Context context = imageView.getContext();
            WebsiteLogoTarget.LOGO_SIZE = EnvironmentUtils.dpToPx(context, 22);
            WebsiteLogoTarget.FAVICON_SIZE = EnvironmentUtils.dpToPx(context, 24);
        }
    }

    @Override
    protected void setPlaceholder(@NonNull AppCompatImageView imageView) {
        imageView.setImageResource(R.drawable.menuitem_main_bottomnavigation_website_default);
    }

    @Override
    protected void setResource(@NonNull AppCompatImageView imageView, @NonNull Drawable resource) {
        // Replacing the drawable is enough, since the placeholder touches nothing else on the
        // view.
        imageView.setImageDrawable(resource);
    }
}
