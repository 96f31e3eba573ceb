/*
 * Base list adapter for command rows (helpdesk articles, operators, shortcuts), diffing items
 * through the supplied callback and exposing a selected item.
 */
package im.crisp.app.ui.adapter.commands;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

public abstract class CommandsAdapter<T, VH extends CommandViewHolder> extends ListAdapter<T, VH> {
    protected CommandsAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    /**
     * Null when nothing counts as selected.
     */
    @Nullable
    public abstract T getSelected();
}
