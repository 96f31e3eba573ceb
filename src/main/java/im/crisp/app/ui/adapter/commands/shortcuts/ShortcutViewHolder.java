/*
 * Shared base for the two shortcut row kinds, tag headers and shortcut entries, so that one
 * adapter can hold both.
 */
package im.crisp.app.ui.adapter.commands.shortcuts;

import android.view.View;

import androidx.annotation.NonNull;

import im.crisp.app.ui.adapter.commands.CommandViewHolder;

public abstract class ShortcutViewHolder extends CommandViewHolder {
    protected ShortcutViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
