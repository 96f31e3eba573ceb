/*
 * Backs a RecyclerView of help-desk search results. updateArticles swaps in a new result list and
 * redraws, onCreateViewHolder inflates article rows, and each bind hands a row its result. The
 * click listener is stored as a weak reference and resolved once for each new holder, which keeps
 * its own weak reference in turn.
 */
package im.crisp.client.internal.ui.adapter.helpdesk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSearchedEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class HelpdeskArticlesAdapter extends RecyclerView.Adapter<HelpdeskArticleViewHolder> {

    private List<HelpdeskArticleSearchedEvent.Result> articles;
    /**
     * Resolved only when a holder is created; if the listener has been collected by then, that
     * holder gets null and its taps do nothing.
     */
    private final WeakReference<HelpdeskArticleViewHolder.OnArticleClickListener> onClickListener;

    public HelpdeskArticlesAdapter(HelpdeskArticleViewHolder.OnArticleClickListener onClickListener) {
        this.onClickListener = new WeakReference<>(onClickListener);
        // Starts empty, so the list shows no rows until the first update.
        articles = new ArrayList<>();
    }

    @NonNull
    @Override
    public HelpdeskArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final @LayoutRes int rowRes = R.layout.crisp_sdk_row_helpdesk_article;
        Context context = parent.getContext();
        View rowView = LayoutInflater.from(context).inflate(rowRes, parent, false);
        return new HelpdeskArticleViewHolder(rowView, onClickListener.get());
    }

    @Override
    public void onBindViewHolder(@NonNull HelpdeskArticleViewHolder holder, int position) {
        HelpdeskArticleSearchedEvent.Result article = articles.get(position);
        holder.setArticle(article);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public void updateArticles(List<HelpdeskArticleSearchedEvent.Result> newArticles) {
        // Keeps the given list by reference rather than copying it, and notifyDataSetChanged
        // rebinds every row without diffing.
        this.articles = newArticles;
        notifyDataSetChanged();
    }
}
