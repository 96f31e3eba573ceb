/*
 * Binds one GIF cell of a RecyclerView. For a real item, setGIF loads the GIF's URL into the row
 * image with Glide and makes a tap publish that GIF on the EventBus. For a null item or URL, it
 * clears the image and the tap handler, so the row shows as an empty, inert placeholder.
 */
package im.crisp.client.internal.ui.adapter.gifs;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.AnimationContent;
import im.crisp.client.internal.network.EventBus;

final class GifViewHolder extends RecyclerView.ViewHolder {

    private final ImageView imgView;
    /**
     * The item currently shown: loadGIF sets it and clearGIF resets it to null, so it is null
     * whenever the row is a placeholder.
     */
    private AnimationContent gif;

    GifViewHolder(@NonNull View itemView) {
        super(itemView);
        imgView = itemView.findViewById(R.id.crisp_sdk_gif_img);
    }

    void setGIF(AnimationContent gif) {
        final RequestManager glide = Glide.with(this.itemView);
        if (gif == null || gif.getUrl() == null) {
            clearGIF(glide);
            // Unset click listener
            itemView.setOnClickListener(null);
            return;
        }
        loadGIF(gif, glide);
        // Set click listener
        itemView.setOnClickListener(v -> EventBus.getInstance().onGifSelected(gif));
    }

    private void loadGIF(AnimationContent gif, RequestManager glide) {
        // Cancels any Glide request still bound to this recycled view before the new one starts,
        // so a slow earlier load cannot land over the new GIF.
        clearGIF(glide);
        this.gif = gif;
        glide.load(gif.getUrl().toString())
            .centerCrop()
            .into(imgView);
    }

    private void clearGIF(RequestManager glide) {
        glide.clear(imgView);
        gif = null;
        imgView.setImageBitmap(null);
    }
}
