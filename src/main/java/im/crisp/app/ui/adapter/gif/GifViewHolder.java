/*
 * Binds one cell of the GIF picker. setGif loads the animation's URL through Glide into a reusable
 * GifTarget over the image and shimmer views. A tap on the overlay posts a GifSelectedEvent for
 * that animation on the default EventBus. GifsAdapter calls setGif on every bind and passes in its
 * shared RequestManager.
 */
package im.crisp.app.ui.adapter.gif;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.imageview.ShapeableImageView;

import im.crisp.app.R;
import im.crisp.app.network.bus.GifSelectedEvent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageAnimationContent;
import im.crisp.app.utils.glide.GifTarget;
import im.crisp.common.utils.ImageUtils;

import org.greenrobot.eventbus.EventBus;

final class GifViewHolder extends RecyclerView.ViewHolder {

    private final ShimmerFrameLayout shimmer;
    private final ShapeableImageView image;
    private final ShapeableImageView overlay;

    /**
     * Created on the first bind and kept for later binds, so Glide can clear the request still
     * tied to it when the holder is recycled.
     */
    private GifTarget loader;

    GifViewHolder(@NonNull View itemView) {
        super(itemView);
        shimmer = itemView.findViewById(R.id.gif_shimmer);
        image = itemView.findViewById(R.id.gif_image);
        overlay = itemView.findViewById(R.id.gif_overlay);
    }

    void setGif(CrispAPIMessageAnimationContent animation, RequestManager glideManager) {
        if (loader == null) {
            loader = new GifTarget(image, shimmer);
        }

        // Cancels any load still bound to this recycled cell, so a slow earlier request cannot
        // fill the cell with another item's GIF.
        glideManager.clear(loader);
        loader.loadPlaceholder();

        String animationURL = animation.getURL();
        if (animationURL != null) {
            glideManager.load(ImageUtils.urlFor(animationURL))
                    .into(loader);
        } else {
            // No Glide request is made for a null URL.
            loader.applyPlaceholder();
        }

        // The listener is replaced on every bind, so the posted event carries the animation bound
        // to the cell at tap time.
        overlay.setOnClickListener(view -> EventBus.getDefault().post(new GifSelectedEvent(animation)));
    }

}
