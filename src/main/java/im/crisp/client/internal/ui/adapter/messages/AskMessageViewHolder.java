/*
 * Base holder for message rows that show a card with a main text, a question text and a list of
 * picker choices. The constructor only looks up the views. Subclasses call updateTheme to color
 * them and implement setContent to fill the picker. They also receive choice taps through the
 * PickerCheckboxListener callback.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.PickerContent;
import im.crisp.client.internal.utils.Theme;

/* package */ abstract class AskMessageViewHolder extends MessageViewHolder implements PickerCheckboxViewHolder.PickerCheckboxListener {
    protected final ViewGroup pickContentView;
    protected final CardView pickCardView;
    protected final TextView pickTextMainView;

    protected final TextView pickTextAskView;
    protected final RecyclerView pickPickerView;
    /**
     * Stays null until a subclass assigns it, as FeedbackMessageViewHolder does in setContent on
     * each bind.
     */
    protected PickerCheckboxAdapter pickerAdapter;

    /**
     * Reverse theme color set by updateTheme, kept so subclasses can reuse it for the markdown
     * text and links drawn on the card.
     */
    protected int textColor;

    protected AskMessageViewHolder(View itemView) {
        super(itemView);

        pickContentView = itemView.findViewById(R.id.crisp_sdk_pick_content);
        pickCardView = itemView.findViewById(R.id.crisp_sdk_pick_card);
        pickTextMainView = itemView.findViewById(R.id.crisp_sdk_pick_text_main);
        pickTextAskView = itemView.findViewById(R.id.crisp_sdk_pick_text_ask);
        pickPickerView = itemView.findViewById(R.id.crisp_sdk_pick_picker);
    }

    @Override
    protected void updateTheme(@NonNull Context c) {
        super.updateTheme(c);
        // The card takes the regular theme color, and both texts and their links take the reverse
        // color so they stay readable on it.
        Theme.Color colors = Theme.Color.getThemeColor();
        int colorRegular = colors.getRegular(c);
        textColor = colors.getReverse(c);
        pickCardView.setCardBackgroundColor(colorRegular);
        pickTextMainView.setTextColor(textColor);
        pickTextMainView.setLinkTextColor(textColor);
        pickTextAskView.setTextColor(textColor);
        pickTextAskView.setLinkTextColor(textColor);
    }

    abstract void setContent(@NonNull PickerContent content, long inserted_at);
}
