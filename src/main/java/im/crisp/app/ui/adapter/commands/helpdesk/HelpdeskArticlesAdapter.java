/*
 * Shows helpdesk articles as rows, diffing successive lists with the article's own diff callback.
 * Rows are bound fully, or only partly when the diff supplies a nonzero change bitmask as the
 * payload.
 */
package im.crisp.app.ui.adapter.commands.helpdesk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.helpdesk.CrispAPIHelpdeskArticleData;
import im.crisp.app.ui.adapter.commands.CommandsAdapter;

import java.util.List;

public final class HelpdeskArticlesAdapter extends CommandsAdapter<CrispAPIHelpdeskArticleData, HelpdeskArticleViewHolder> {
    public HelpdeskArticlesAdapter() {
        super(new CrispAPIHelpdeskArticleData.HelpdeskArticleDiff());
    }

    @NonNull
    @Override
    public HelpdeskArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_command_helpdesk, parent, false);

        return new HelpdeskArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HelpdeskArticleViewHolder holder, int position) {
        holder.setArticle(getItem(position));
    }

    /**
     * Only the first payload is read and cast to int. An empty payload list or a zero mask falls
     * back to the full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull HelpdeskArticleViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!payloads.isEmpty()) {
            int changes = (int) payloads.get(0);

            if (changes != 0) {
                holder.updateArticle(getItem(position), changes);
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    /**
     * The new list is diffed against the current one before any rows change.
     */
    public void setHelpdeskArticles(List<CrispAPIHelpdeskArticleData> helpdeskArticles) {
        submitList(helpdeskArticles);
    }

    /**
     * Returns the first row's article, whatever its selected flag, and null when the list is
     * empty.
     */
    @Nullable
    @Override
    public CrispAPIHelpdeskArticleData getSelected() {
        return (getItemCount() > 0) ? getItem(0) : null;
    }
}
