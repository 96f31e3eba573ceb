/*
 * Shows one round avatar in the header's operator strip. Each holder wraps the row's
 * ShapeableImageView in an AvatarTarget. loadAvatar points it at an operator's picture, with a
 * first-name tooltip. setMore shows the website's image as the trailing "more" item, with a count
 * tooltip. Both methods cancel the holder's previous Glide request and show a placeholder first,
 * so a recycled row does not show the prior image while the new one loads.
 */
package im.crisp.client.internal.ui.adapter.header;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;

import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.error.SDKError;
import im.crisp.client.internal.network.rest.CrispHttpClient;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.StringUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.client.internal.utils.glide.AvatarTarget;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.ImageUtils;

final class OperatorViewHolder extends RecyclerView.ViewHolder {

    /**
     * Pixel size for 44dp, computed from the first holder's context and shared by every later
     * holder; 0 means it has not been computed yet.
     */
    private static int IMG_SIZE;

    private final AvatarTarget loader;

    OperatorViewHolder(@NonNull View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        if (IMG_SIZE == 0) {
            IMG_SIZE = EnvironmentUtils.dpToPx(context, 44);
        }
        ShapeableImageView imageView = (ShapeableImageView) itemView;
        imageView.setStrokeColor(ColorUtils.getStatelessColor(Theme.Color.getThemeColor().getRegular(context)));
        // Glide loads into this target rather than straight into the view, and each rebind clears
        // this same target.
        loader = new AvatarTarget(imageView);
    }

    void loadAvatar(Operator operator) {
        String url = ImageUtils.urlFor(ImageUtils.Type.OPERATOR, operator.getUserID(), null, IMG_SIZE);
        RequestManager glide = Glide.with(this.itemView);
        // Cancel any previous load
        glide.clear(loader);
        // Load placeholder
        loader.loadPlaceholder();
        // Load actual picture
        glide.load(url).circleCrop().into(loader);
        String nickname = StringUtils.getFirstname(itemView.getContext(), operator.getNickname());
        itemView.setContentDescription(nickname);
        TooltipCompat.setTooltipText(itemView, nickname);
    }

    void setMore(int more) {
        String url = null;
        try {
            // If the website ID cannot be obtained, the SDKError is swallowed and url stays null,
            // so only the placeholder is shown.
            String websiteId = CrispHttpClient.getEscapedWebsiteID();
            url = ImageUtils.urlFor(ImageUtils.Type.WEBSITE, websiteId, null, IMG_SIZE);
        } catch (SDKError ignored) {
        }

        RequestManager glide = Glide.with(this.itemView);

        // Cancel any previous load
        glide.clear(loader);
        // Load placeholder
        loader.loadPlaceholder();
        // Load actual picture
        if (url != null) {
            glide.load(url).circleCrop().into(loader);
        }

        Context context = itemView.getContext();
        // Only a positive remainder sets the tooltip; for 0 or less, the view keeps whatever
        // description it already had.
        if (more > 0) {
            String description = Theme.Text.getHeaderMoreTooltip(
                context,
                more);
            itemView.setContentDescription(description);
            TooltipCompat.setTooltipText(itemView, description);
        }
    }
}
