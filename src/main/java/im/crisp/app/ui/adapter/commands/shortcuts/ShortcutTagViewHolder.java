/*
 * Header row for one tag group in the shortcut list. Its only content is the tag text, set on a
 * full bind and on any nonzero payload.
 */
package im.crisp.app.ui.adapter.commands.shortcuts;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class ShortcutTagViewHolder extends ShortcutViewHolder {
    private final MaterialTextView textView;

    ShortcutTagViewHolder(@NonNull View itemView) {
        super(itemView);

        textView = itemView.findViewById(R.id.command_header);
    }

    void setTag(String tag) {
        textView.setText(tag);
    }
}
