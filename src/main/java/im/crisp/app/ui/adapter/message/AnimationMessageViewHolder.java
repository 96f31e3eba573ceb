/*
 * Shows an animation message in the conversation. setAnimation loads a URL through Glide into a
 * GifTarget that is created once over the image and shimmer views. Long-presses on the overlay go
 * to the listener the message adapter supplies, and plain click listeners are dropped.
 */
package im.crisp.app.ui.adapter.message;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;
import im.crisp.app.utils.glide.GifTarget;

final class AnimationMessageViewHolder extends MessageViewHolder {

    private final ShimmerFrameLayout shimmer;
    private final AppCompatImageView image;
    private final AppCompatImageButton overlay;

    private GifTarget loader;

    AnimationMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        shimmer = itemView.findViewById(R.id.shimmer);
        image = itemView.findViewById(R.id.image);
        overlay = itemView.findViewById(R.id.overlay);
    }

    /**
     * Click listeners are ignored; only long-press is wired, on the overlay.
     */
    @Override
    void setOnClickListener(View.OnClickListener listener) {
    }

    @Override
    void setOnLongClickListener(View.OnLongClickListener listener) {
        overlay.setOnLongClickListener(listener);
    }

    void setAnimation(String animationURL, RequestManager glideManager) {
        if (loader == null) {
            loader = new GifTarget(image, shimmer);
        }

        // Clears any previous request on the reused target before choosing what to show, so a
        // recycled row does not keep loading an older animation.
        glideManager.clear(loader);
        if (animationURL != null) {
            loader.loadPlaceholder();
            // Unlike in the GIF picker, the URL goes to Glide as given, without ImageUtils.urlFor.
            glideManager.load(animationURL)
                    .into(loader);
        } else {
            loader.applyPlaceholder();
        }
    }

}
