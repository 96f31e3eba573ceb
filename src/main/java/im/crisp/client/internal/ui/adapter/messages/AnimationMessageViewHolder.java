/*
 * Shows an animated image message in one image view, loading it from the content's URL through
 * Glide or blanking the view when there is no URL. setGIF is the only entry point: it picks
 * loadGIF or clearGIF, and both keep the gif field in step with what the view shows.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.AnimationContent;

final class AnimationMessageViewHolder extends MessageViewHolder {
    private final AppCompatImageView imgView;

    @Nullable
    private AnimationContent gif;

    AnimationMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        imgView = itemView.findViewById(R.id.crisp_sdk_image_message);
        Context context = itemView.getContext();
        updateTheme(context);
    }

    void setGIF(@Nullable AnimationContent gif) {
        RequestManager glide = Glide.with(itemView);
        if (gif != null && gif.getUrl() != null) {
            loadGIF(gif, glide);
        } else {
            clearGIF(glide);
        }
    }

    /**
     * Clears first so any request still tied to this recycled view is dropped and the view is
     * blanked before the new load starts.
     */
    private void loadGIF(@NonNull AnimationContent newGIF, @NonNull RequestManager glide) {
        clearGIF(glide);
        gif = newGIF;
        glide.load(newGIF.getUrl().toString())
                .centerCrop()
                .into(imgView);
    }

    private void clearGIF(@NonNull RequestManager glide) {
        glide.clear(imgView);
        gif = null;
        // Removing the drawn image as well leaves the view empty instead of showing the frame of
        // the message this holder showed before.
        imgView.setImageBitmap(null);
    }
}
