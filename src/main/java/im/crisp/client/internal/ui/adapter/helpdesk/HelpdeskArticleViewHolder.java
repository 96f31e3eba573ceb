/*
 * Displays one help-desk search result as a title, an excerpt and a theme-tinted icon. A tap on
 * the row is forwarded to an OnArticleClickListener along with the result shown.
 */
package im.crisp.client.internal.ui.adapter.helpdesk;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.client.R;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSearchedEvent;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.Theme;

import java.lang.ref.WeakReference;

public final class HelpdeskArticleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Held weakly so the holder does not keep the listener alive; once it has been collected, taps
     * are ignored.
     */
    private final WeakReference<OnArticleClickListener> onClickListener;
    private final ImageView icon;
    private final MaterialTextView title;
    private final MaterialTextView description;

    HelpdeskArticleViewHolder(@NonNull View itemView, OnArticleClickListener onClickListener) {
        super(itemView);
        icon = itemView.findViewById(R.id.crisp_sdk_helpdesk_article_icon);
        title = itemView.findViewById(R.id.crisp_sdk_helpdesk_article_title);
        description = itemView.findViewById(R.id.crisp_sdk_helpdesk_article_description);
        this.onClickListener = new WeakReference<>(onClickListener);
        updateTheme(itemView.getContext());
    }

    private void updateTheme(@NonNull Context context) {
        int iconColor = Theme.Color.getThemeColor().getRegular(context);
        // A single stateless color list, so the icon looks the same in every view state.
        icon.setImageTintList(ColorUtils.getStatelessColor(iconColor));
    }

    void setArticle(HelpdeskArticleSearchedEvent.Result article) {
        title.setText(article.getTitle());
        description.setText(article.getExcerpt());

        // The lambda captures this bind's article, so each rebind replaces the listener and a tap
        // reports the result currently shown.
        itemView.setOnClickListener(v -> {
            OnArticleClickListener listener = this.onClickListener.get();
            if (listener != null) {
                listener.onArticleClick(article);
            }

        });
    }

    /**
     * Implemented by the host of the article list to react when a result is chosen.
     */
    public interface OnArticleClickListener {
        void onArticleClick(HelpdeskArticleSearchedEvent.Result article);
    }
}
