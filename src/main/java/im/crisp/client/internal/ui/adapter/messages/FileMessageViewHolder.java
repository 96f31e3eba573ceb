/*
 * Shows a file message as a card holding the file name and a download button. setIsMe picks the
 * colours, depending on whether the message belongs to the user, and setFile binds the name and
 * the open action.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.Theme;

final class FileMessageViewHolder extends MessageViewHolder {
    private final MaterialCardView cardView;
    private final AppCompatTextView textView;
    private final MaterialButton downloadButton;

    /**
     * No theme is applied here; the colours arrive only when setIsMe is called.
     */
    FileMessageViewHolder(@NonNull View view) {
        super(view);
        // Views
        cardView = view.findViewById(R.id.crisp_sdk_message_content);
        textView = view.findViewById(R.id.crisp_sdk_text_message);
        downloadButton = view.findViewById(R.id.crisp_sdk_download_message);
    }

    @Override
    void setIsMe(boolean isMe) {
        super.setIsMe(isMe);
        updateTheme(itemView.getContext(), isMe);
    }

    /**
     * For the user's own message, the card uses the bubble-mine background and foreground and the
     * button takes the main colour. Otherwise the card is in the main colour, the button in the
     * darkest shade, and the text in the reverse colour. The icon tint is the reverse colour in
     * both cases.
     */
    private void updateTheme(@NonNull Context context, boolean isMe) {
        super.updateTheme(context);
        // Colors
        Theme.Color theme = Theme.Color.getThemeColor();
        Resources resources = context.getResources();
        int mainColor = theme.getRegular(context);
        int accentColor = theme.getShade900(context);
        int textColor = theme.getReverse(context);
        int background = resources.getColor(R.color.crisp_sdk_chat_bubble_mine_background);
        int foreground = resources.getColor(R.color.crisp_sdk_chat_bubble_mine_foreground);
        background = isMe ? background : mainColor;
        accentColor = isMe ? mainColor : accentColor;
        foreground = isMe ? foreground : textColor;
        // Style
        cardView.setCardBackgroundColor(background);
        downloadButton.setBackgroundColor(accentColor);
        downloadButton.setIconTint(ColorUtils.getStatelessColor(textColor));
        textView.setTextColor(foreground);
        textView.setLinkTextColor(foreground);
    }

    void setFile(@NonNull FileContent content) {
        textView.setText(content.getName());
        // The listener is replaced on every bind, so the button always opens the most recently
        // bound file.
        downloadButton.setOnClickListener(v -> content.open(itemView.getContext()));
    }
}
