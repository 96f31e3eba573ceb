/*
 * Displays an image message through Glide into an ImageTarget that wraps the image view and its
 * shimmer. Taps and long presses both go to the overlay button on top of the image. setImage runs
 * on each bind and first cancels whatever request a recycled holder still has pending.
 */
package im.crisp.app.ui.adapter.message;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;
import im.crisp.app.utils.glide.ImageTarget;
import im.crisp.common.utils.ImageUtils;

final class ImageMessageViewHolder extends MessageViewHolder {
    private final ShimmerFrameLayout shimmer;
    private final AppCompatImageView image;
    private final AppCompatImageButton overlay;
    private ImageTarget loader;

    ImageMessageViewHolder(View itemView) {
        super(itemView);
        shimmer = itemView.findViewById(R.id.shimmer);
        image = itemView.findViewById(R.id.image);
        overlay = itemView.findViewById(R.id.overlay);
    }

    @Override
    void setOnClickListener(View.OnClickListener listener) {
        overlay.setOnClickListener(listener);
    }

    @Override
    void setOnLongClickListener(View.OnLongClickListener listener) {
        overlay.setOnLongClickListener(listener);
    }

    void setImage(String url, RequestManager manager) {
        // The target is created once per holder on its first bind and reused afterwards, so
        // manager.clear can find and cancel that holder's earlier request.
        if (loader == null) {
            loader = new ImageTarget(image, shimmer);
        }

        manager.clear(loader);

        if (url != null) {
            loader.loadPlaceholder();
            manager
                .load(
                    ImageUtils
                        .urlFor(
                            url,
                            ImageTarget.IMG_WIDTH,
                            ImageTarget.IMG_HEIGHT
                        )
                )
                .into(loader);
        } else {
            // A null URL starts no request and applies the placeholder directly.
            loader.applyPlaceholder();
        }
    }
}
