package im.crisp.client.internal.ui.adapter.messages;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.PickerContent;
import im.crisp.client.internal.utils.Theme;

/**
 * ViewHolder for picker messages in the chat UI.
 * <p>
 * Displays a message body (markdown text) along with a picker-style list of choices.
 * Extends {@link MessageViewHolder} to inherit generic message display logic.
 */
final class PickerMessageViewHolder extends MessageViewHolder {
    /**
     * CardView container for the picker message.
     */
    private final CardView cardView;

    /**
     * Text view displaying the main message content.
     */
    private final TextView textView;

    /**
     * RecyclerView that renders the picker choices.
     */
    private final RecyclerView pickerView;

    /**
     * The text color used for picker header (label).
     */
    private int textColor;

    /**
     * Constructs a new ViewHolder for a picker message.
     *
     * @param itemView The root view of the message row.
     */
    PickerMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        // These ids must exist in the picker row layout; a missing one leaves a null field and
        // fails in updateTheme.
        cardView = itemView.findViewById(R.id.crisp_sdk_picker_card);
        textView = itemView.findViewById(R.id.crisp_sdk_picker_text);
        pickerView = itemView.findViewById(R.id.crisp_sdk_picker_choices);
        updateTheme(itemView.getContext());
    }

    /**
     * Updates the theme of the picker message.
     *
     * @param context The context used to resolve theme colors.
     */
    @Override
    protected void updateTheme(Context context) {
        super.updateTheme(context);
        Theme.Color themeColor = Theme.Color.getThemeColor();
        int background = themeColor.getRegular(context);
        int text = themeColor.getReverse(context);
        // Stored for setContent, which reuses it for both text and link colors.
        textColor = text;
        cardView.setCardBackgroundColor(background);
        textView.setTextColor(text);
        // Links share the text color so they stay visible on the themed card.
        textView.setLinkTextColor(text);
    }

    /**
     * Sets the picker message content, including the text header and selectable choices.
     *
     * @param content     The {@link PickerContent} to display.
     * @param fingerprint message fingerprint.
     */
    void setContent(PickerContent content, long fingerprint) {
        setMarkdown(cardView, textColor, textColor, textView, content.getText());
        // A new adapter per bind resets choice state from the content, since selection lives in
        // the content, not the adapter.
        PickerCheckboxAdapter pickerAdapter = new PickerCheckboxAdapter(content, fingerprint);
        pickerView.setAdapter(pickerAdapter);
    }
}
