/*
 * Shows a conversation's visited pages, each with the website's logo, the page title and a
 * formatted date, and opens the page URL externally on tap. setPages replaces the whole list.
 * insertPages and appendPages merge a batch: pages already present are replaced in place and
 * announced as changed ranges, and the rest are added at the top or the bottom and announced as
 * inserted. Each holder reuses one image target and cancels its earlier load before starting the
 * next.
 */
package im.crisp.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationPage;
import im.crisp.app.utils.StringUtils;
import im.crisp.app.utils.glide.WebsiteLogoTarget;
import im.crisp.common.utils.ImageUtils;
import im.crisp.common.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {
    @NonNull
    private final RequestManager glideManager;
    @NonNull
    private final String websiteId;

    @NonNull
    private List<CrispAPIConversationPage> pages = new ArrayList<>();

    public PageAdapter(@NonNull RequestManager glideManager, @NonNull String websiteId) {
        this.glideManager = glideManager;
        this.websiteId = websiteId;
    }

    public void setPages(@NonNull List<CrispAPIConversationPage> pages) {
        this.pages = new ArrayList<>(pages);
        notifyDataSetChanged();
    }

    public void insertPages(@NonNull List<CrispAPIConversationPage> pages) {
        addPages(pages, true);
    }

    public void appendPages(@NonNull List<CrispAPIConversationPage> pages) {
        addPages(pages, false);
    }

    public void addPages(@NonNull List<CrispAPIConversationPage> pages, boolean putAtTop) {
        final ArrayList<Integer> updateIndex = new ArrayList<>();
        final ArrayList<CrispAPIConversationPage> insertPages = new ArrayList<>(pages.size());

        for (CrispAPIConversationPage page : pages) {
            // indexOf relies on the page class's equals to decide that an incoming page is already
            // shown.
            final int existingIndex = this.pages.indexOf(page);
            if (existingIndex > -1) {
                // Replace existing entry
                this.pages.set(existingIndex, page);
                updateIndex.add(existingIndex);
            } else {
                insertPages.add(page);
            }
        }

        // Sorting lets consecutive indices merge into one notification per run. Example:
        // replacements at 4, 2, 3 and 7 sort to 2, 3, 4, 7 and give notifyItemRangeChanged(2, 3),
        // then (7, 1).
        Collections.sort(updateIndex);
        int start = -1, previous = -1;
        for (int i : updateIndex) {
            if (start == -1) {
                start = previous = i;
            } else {
                if (i == previous + 1) {
                    previous = i;
                } else {
                    notifyItemRangeChanged(start, previous - start + 1);
                    start = previous = i;
                }
            }
        }
        // Sends the last open run; start stays -1 when nothing was replaced.
        if (start > -1) {
            notifyItemRangeChanged(start, previous - start + 1);
        }

        // Change notices go out before any insert, so their indices still match the positions
        // before the new rows.
        final int insertSize = insertPages.size();
        if (insertSize > 0) {
            // Read before addAll so it is the first new position when appending. Example: 5 rows
            // plus 2 new ones gives notifyItemRangeInserted(5, 2).
            final int previousSize = getItemCount();
            if (putAtTop) {
                // New pages keep their incoming order above the existing ones.
                this.pages.addAll(0, insertPages);
                this.notifyItemRangeInserted(0, insertSize);
            } else {
                this.pages.addAll(insertPages);
                this.notifyItemRangeInserted(previousSize, insertSize);
            }
        }
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_page, parent, false);
        return new PageViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull PageAdapter.PageViewHolder holder, int position) {
        holder.setPage(glideManager, websiteId, pages.get(position));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    protected final static class PageViewHolder extends RecyclerView.ViewHolder {
        private final ShimmerFrameLayout shimmerLayout;
        private ShapeableImageView faviconView;
        private final MaterialTextView titleView;
        private final MaterialTextView dateView;
        private WebsiteLogoTarget loader;

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            shimmerLayout = itemView.findViewById(R.id.shimmer);
            faviconView = itemView.findViewById(R.id.favicon);
            titleView = itemView.findViewById(R.id.title);
            dateView = itemView.findViewById(R.id.date);
        }

        private void bindUIListeners(@NonNull String url) {
            itemView.setOnClickListener(field -> IntentUtils.openExternalUrl(itemView.getContext(), url));
        }

        private void setPage(@NonNull RequestManager glideManager, @NonNull String websiteId, @NonNull CrispAPIConversationPage page) {
            // One target per holder, created on first bind and reused afterward.
            if (loader == null) {
                loader = new WebsiteLogoTarget(faviconView, shimmerLayout);
            }
            // Clearing cancels any load still running for this row's previous page, so that image
            // cannot arrive after the new load starts.
            glideManager.clear(loader);
            loader.loadPlaceholder();
            // The image URL depends only on websiteId, so every row loads the same logo.
            glideManager.load(ImageUtils.urlFor(ImageUtils.Type.WEBSITE, websiteId, null, WebsiteLogoTarget.FAVICON_SIZE)).into(loader);
            titleView.setText(page.getPageTitle());
            dateView.setText(StringUtils.formatPageDate(page.getTimestamp()));
            // The click listener is reset at each bind so a recycled row opens its current page.
            bindUIListeners(page.getPageURL());
        }
    }
}
