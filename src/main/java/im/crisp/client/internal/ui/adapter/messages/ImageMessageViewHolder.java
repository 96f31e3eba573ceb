/*
 * Shows an image message: Glide loads the file's URL, centre-cropped, into the image view. A tap
 * on the inherited content stub opens that file in the gallery through EventBus.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.network.EventBus;

final class ImageMessageViewHolder extends MessageViewHolder {
    private final AppCompatImageView imageView;

    ImageMessageViewHolder(@NonNull View view) {
        super(view);
        // Views
        imageView = view.findViewById(R.id.crisp_sdk_image_message);
        updateTheme(view.getContext());
    }

    void setImage(@NonNull FileContent content) {
        Glide.with(itemView)
                .load(content.getURL().toString())
                .centerCrop()
                .into(imageView);
        // The listener is replaced on every bind, so a tap always shows the image bound last.
        contentStub.setOnClickListener(v -> EventBus.getInstance().showGallery(content));
    }
}
