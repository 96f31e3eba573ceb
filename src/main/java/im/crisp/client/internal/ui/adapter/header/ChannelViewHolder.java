/*
 * Renders one channel as an icon button in the header's channel bar. The constructor tints the
 * button once from the theme color. setChannel then binds the icon, a tooltip and a click that
 * opens the channel and asks the EventBus to close the bar.
 */
package im.crisp.client.internal.ui.adapter.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import im.crisp.client.R;
import im.crisp.client.internal.data.Channels;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.utils.Theme;

final class ChannelViewHolder extends RecyclerView.ViewHolder {

    private final MaterialButton button;

    ChannelViewHolder(@NonNull View itemView) {
        super(itemView);
        // The inflated row's root view is itself the MaterialButton, so this cast depends on the
        // layout's root element.
        button = (MaterialButton) itemView;
        Context context = itemView.getContext();
        updateTheme(context);
    }

    private void updateTheme(@NonNull Context context) {
        int color = Theme.Color.getThemeColor().getRegular(context);
        int disabledColor = context.getResources().getColor(R.color.crisp_sdk_chat_header_ongoing_channel_icon_default);
        // ColorStateList uses the first state set that matches, so the empty set must stay last as
        // the fallback: pressed, focused or hovered show the theme color, and every other state
        // shows the default channel icon color.
        int[][] iconTintStates = new int[][]{
            {android.R.attr.state_pressed},
            {android.R.attr.state_focused},
            {android.R.attr.state_hovered},
            // Default
            new int[0],
        };
        int[] iconTintColors = new int[]{
            color, color, color,
            // Default
            disabledColor,
        };
        ColorStateList iconTint = new ColorStateList(iconTintStates, iconTintColors);
        button.setIconTint(iconTint);
    }

    void setChannel(Channels.Channel channel) {
        Context context = itemView.getContext();
        int iconRes = channel.getIconRes(context);
        // A zero resource means no icon resolved; the button then keeps the icon it already had,
        // which on a recycled holder is the previous channel's.
        if (iconRes != 0) {
            button.setIconResource(iconRes);
        }
        String tooltip = Theme.Text.getHeaderOngoingChannelContinue(context, channel.toString(context));
        TooltipCompat.setTooltipText(button, tooltip);
        // The same text serves as both the tooltip and the accessibility label.
        button.setContentDescription(tooltip);
        button.setOnClickListener(v -> {
            // Open channel
            channel.open(context);
            // Close channels bar
            EventBus.getInstance().closeChannels();
        });
    }
}
