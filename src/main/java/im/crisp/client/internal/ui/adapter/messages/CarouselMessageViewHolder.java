/*
 * Shows a carousel message: a themed card with markdown text above a list of target cards. The
 * constructor sets up the list's layout manager and item spacing once. setContent fills the text
 * and attaches a fresh CarouselTargetsAdapter for each bound message.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.CarouselContent;
import im.crisp.client.internal.ui.views.WrapMaxHeightLinearLayoutManager;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.ui.views.SpaceItemDecoration;

final class CarouselMessageViewHolder extends MessageViewHolder {
    @NonNull
    private final CardView cardView;

    @NonNull
    private final TextView textView;

    @NonNull
    private final RecyclerView targetsRecycler;

    /**
     * Reverse theme color set by updateTheme and passed to setMarkdown as both the text and the
     * link color.
     */
    private int textColor;

    CarouselMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        cardView = itemView.findViewById(R.id.crisp_sdk_message_card);
        textView = itemView.findViewById(R.id.crisp_sdk_message_text);
        targetsRecycler = itemView.findViewById(R.id.crisp_sdk_message_targets);
        targetsRecycler.setLayoutManager(
                new WrapMaxHeightLinearLayoutManager(context)
        );
        targetsRecycler.addItemDecoration(
                new SpaceItemDecoration(context, 0, 4)
        );
        updateTheme(itemView.getContext());
    }

    @Override
    protected void updateTheme(@NonNull Context c) {
        super.updateTheme(c);
        Theme.Color colors = Theme.Color.getThemeColor();
        int colorRegular = colors.getRegular(c);
        textColor = colors.getReverse(c);
        cardView.setCardBackgroundColor(colorRegular);
        textView.setTextColor(textColor);
        textView.setLinkTextColor(textColor);
    }

    /**
     * Runs on each bind. It renders the text, then clears the layout manager's max height before
     * setting a new adapter, so a limit left from the message this reused holder showed earlier
     * does not carry over.
     */
    void setContent(@NonNull CarouselContent content) {
        setMarkdown(
                cardView, textColor, textColor,
                textView, content.getText()
        );
        ((WrapMaxHeightLinearLayoutManager) targetsRecycler.getLayoutManager())
                .clearMaxHeight();
        CarouselTargetsAdapter adapter =
                new CarouselTargetsAdapter(content.getTargets());
        targetsRecycler.setAdapter(adapter);
    }
}
