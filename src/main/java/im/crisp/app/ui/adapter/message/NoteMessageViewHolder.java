/*
 * Renders an internal note message inside a card. The constructor looks up the card, the note
 * container, the header and the body views once; setNote then fills the header with a localized
 * string built from the user's nickname and underlined, and hands the note body to setMarkdown
 * with a dark grey text colour and black links. Taps are ignored, and long presses are handled
 * only on the note container.
 */
package im.crisp.app.ui.adapter.message;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageNoteContent;
import im.crisp.app.utils.ColorUtils;
import im.crisp.app.utils.StringUtils;

final class NoteMessageViewHolder extends MessageViewHolder {
    @NonNull
    private final CardView card;
    @NonNull
    private final LinearLayoutCompat noteContent;
    @NonNull
    private final MaterialTextView noteHeader;
    @NonNull
    private final MaterialTextView noteText;

    NoteMessageViewHolder(@NonNull View itemView) {
        super(itemView);

        this.card = itemView.findViewById(R.id.message_card);
        this.noteContent = itemView.findViewById(R.id.note_content);
        this.noteHeader = itemView.findViewById(R.id.note_header);
        this.noteText = itemView.findViewById(R.id.note_text);
    }

    /**
     * Notes take no tap action, so any listener passed here is dropped.
     */
    @Override
    void setOnClickListener(@Nullable View.OnClickListener l) {

    }

    @Override
    void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        // The listener is attached to the note container rather than the whole item view, so only
        // presses on the note area trigger it.
        this.noteContent.setOnLongClickListener(l);
    }

    void setNote(@NonNull CrispAPIMessageNoteContent noteContent, @Nullable String userNickname) {
        final Context context = this.itemView.getContext();
        // The nickname is passed as the format argument of the header string resource.
        final String headerText = context.getResources().getString(R.string.conversation_message_content_note_header, userNickname);
        this.noteHeader.setText(StringUtils.underline(headerText));

        final int textColor = ColorUtils.getColor(context.getResources(), R.color.secondary_black_2);
        setMarkdown(this.card, textColor, Color.BLACK, this.noteText, noteContent.getNote());
    }
}
