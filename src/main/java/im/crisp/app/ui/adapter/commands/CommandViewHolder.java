/*
 * Common base for every row holder in the command lists, so that CommandsAdapter can accept any of
 * them.
 */
package im.crisp.app.ui.adapter.commands;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CommandViewHolder extends RecyclerView.ViewHolder {
    protected CommandViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
