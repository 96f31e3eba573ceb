/*
 * Binds an event-type chat message into a row: an icon, a name taken from a string resource id,
 * and an optional text block. Shared row behavior comes from MessageViewHolder. Only long presses
 * on the event content container are handled; taps are ignored.
 */
package im.crisp.app.ui.adapter.message;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageEventContent;

final class EventMessageViewHolder extends MessageViewHolder {
    private final LinearLayoutCompat eventContent;
    private final AppCompatImageView eventIcon;
    private final MaterialTextView eventName;
    private final LinearLayoutCompat eventText;
    private final MaterialTextView eventTextContent;

    EventMessageViewHolder(View itemView) {
        super(itemView);
        eventContent = itemView.findViewById(R.id.event_content);
        eventIcon = itemView.findViewById(R.id.event_icon);
        eventName = itemView.findViewById(R.id.event_name);
        eventText = itemView.findViewById(R.id.event_text);
        eventTextContent = itemView.findViewById(R.id.event_text_content);
    }

    @Override
    void setOnClickListener(View.OnClickListener listener) {
        // Nothing to do because it's an event and it can't be clicked
    }

    @Override
    void setOnLongClickListener(View.OnLongClickListener listener) {
        eventContent.setOnLongClickListener(listener);
    }

    /**
     * Each bind sets all three parts, so a recycled row never keeps a previous event's name or
     * text. When getText() returns null, the whole text container is collapsed with GONE rather
     * than left as an empty line.
     */
    void setEvent(CrispAPIMessageEventContent event) {
        eventIcon.setImageResource(event.getIcon());
        // 0 names no resource (an unknown namespace), so the name is left empty.
        eventName.setText(event.getName() != 0 ? eventName.getContext().getText(event.getName()) : null);

        final String text = event.getText();
        eventText.setVisibility(text != null ? View.VISIBLE : View.GONE);
        eventTextContent.setText(text);
    }
}
