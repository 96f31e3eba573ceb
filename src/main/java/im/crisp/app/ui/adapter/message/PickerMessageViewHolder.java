/*
 * Renders a picker message as a markdown title followed by a nested list of choices. setPicker
 * draws the title into the content stub with white text and white links, then installs a fresh
 * PickerChoicesAdapter for the message's choices. That adapter works out from the choices whether
 * one is already selected. Taps are ignored, and long presses are handled on the title and the
 * choices list.
 */
package im.crisp.app.ui.adapter.message;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessagePickerContent;

final class PickerMessageViewHolder extends MessageViewHolder {
    @NonNull
    private final MaterialTextView title;
    @NonNull
    private final RecyclerView choicesRecycler;

    PickerMessageViewHolder(@NonNull View itemView) {
        super(itemView);

        this.title = itemView.findViewById(R.id.picker_title);
        this.choicesRecycler = itemView.findViewById(R.id.picker_recycler);
    }

    @Override
    void setOnClickListener(@Nullable View.OnClickListener l) {

    }

    @Override
    void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        this.title.setOnLongClickListener(l);
        // Choice rows forward their own long presses to the hosting RecyclerView through
        // performLongClick, so this one listener covers the whole list.
        this.choicesRecycler.setOnLongClickListener(l);
    }

    void setPicker(@NonNull CrispAPIMessagePickerContent content) {
        setMarkdown(this.contentStub, Color.WHITE, Color.WHITE, this.title, content.getText());

        // A new adapter is created on every bind, so a recycled holder never keeps the previous
        // message's choices or chosen state.
        final PickerChoicesAdapter choicesAdapter = new PickerChoicesAdapter(content.getChoices());
        this.choicesRecycler.setAdapter(choicesAdapter);
    }
}
