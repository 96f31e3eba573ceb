/*
 * RecyclerView adapter that lists helpdesk search results, one row per result inflated from the
 * article layout. The same click listener is handed to every row's view holder.
 */
package im.crisp.client.internal.ui.adapter.helpdesk;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSearchedEvent;

import java.util.ArrayList;
import java.util.List;

public class HelpdeskArticleAdapter extends RecyclerView.Adapter {

    private final HelpdeskArticleViewHolder.OnArticleClickListener onClickListener;

    /**
     * Starts empty, so getItemCount is 0 until the first update.
     */
    private List<HelpdeskArticleSearchedEvent.Result> articles = new ArrayList<>();

    public HelpdeskArticleAdapter(HelpdeskArticleViewHolder.OnArticleClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HelpdeskArticleViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.crisp_row_helpdesk_article, parent, false),
                onClickListener
        );
    }

    /**
     * Casts without checking, since onCreateViewHolder only creates HelpdeskArticleViewHolder
     * instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HelpdeskArticleViewHolder) holder).setArticle(articles.get(position));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Keeps the given list reference instead of copying it, then redraws every row; the list must
     * not be null, because getItemCount reads its size.
     */
    final public void updateArticles(List<HelpdeskArticleSearchedEvent.Result> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }
}
