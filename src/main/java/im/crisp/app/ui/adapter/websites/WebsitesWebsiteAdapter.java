/*
 * Shows websites as RecyclerView rows with a circular logo loaded by Glide, the website name and a
 * mark on the selected one. setWebsites swaps in a new list and redraws every row.
 * onBindViewHolder passes each website, the adapter and the shared RequestManager to
 * WebsiteViewHolder.update. A tap calls back into the adapter's onItemClick, which forwards to a
 * weakly held listener only while it is still reachable.
 */
package im.crisp.app.ui.adapter.websites;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.utils.glide.WebsiteLogoTarget;
import im.crisp.common.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class WebsitesWebsiteAdapter extends RecyclerView.Adapter<WebsitesWebsiteAdapter.WebsiteViewHolder> {
    @NonNull
    private final WeakReference<OnItemClickListener> listener;
    @NonNull
    private final RequestManager glideManager;
    @NonNull
    private List<CrispAPIWebsiteData> websites = new ArrayList<>(0);

    public WebsitesWebsiteAdapter(@NonNull RequestManager glideManager, @Nullable OnItemClickListener listener) {
        this.glideManager = glideManager;
        this.listener = new WeakReference<>(listener);
    }

    @CheckResult
    @NonNull
    @Override
    public WebsiteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.row_websites_website, parent, false);
        return new WebsiteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WebsiteViewHolder holder, int position) {
        holder.update(this.websites.get(position), this, this.glideManager);
    }

    @Override
    public int getItemCount() {
        return this.websites.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setWebsites(@NonNull List<CrispAPIWebsiteData> websites) {
        // Stores the caller's list object itself rather than a copy, then redraws every row
        // because no per-item change is computed.
        this.websites = websites;
        notifyDataSetChanged();
    }

    void onItemClick(@NonNull CrispAPIWebsiteData website) {
        final OnItemClickListener listener = this.listener.get();
        if (listener != null) {
            listener.onItemClick(website);
        }
    }

    public static final class WebsiteViewHolder extends RecyclerView.ViewHolder {
        /**
         * One WebsiteLogoTarget per holder drives both the logo view and its shimmer placeholder,
         * so the holder can clear its own pending load on rebind.
         */
        private final WebsiteLogoTarget loader;
        private final MaterialTextView textView;
        private final AppCompatImageView selectedView;

        public WebsiteViewHolder(@NonNull View itemView) {
            super(itemView);
            final ShimmerFrameLayout shimmerView = itemView.findViewById(R.id.website_shimmer);
            final AppCompatImageView iconView = itemView.findViewById(R.id.website_icon);
            this.loader = new WebsiteLogoTarget(iconView, shimmerView);
            this.textView = itemView.findViewById(R.id.website_text);
            this.selectedView = itemView.findViewById(R.id.website_selected);
        }

        void update(@NonNull final CrispAPIWebsiteData website,
                    @NonNull final WebsitesWebsiteAdapter adapter, @NonNull final RequestManager glideManager) {
            // Clears any earlier request on this recycled holder first, so a slow logo for the
            // website it showed before cannot land in this row. The placeholder then shows until
            // the new image arrives.
            glideManager.clear(this.loader);
            this.loader.loadPlaceholder();
            // The URL is built from the website id, its logo field and the fixed LOGO_SIZE, and
            // the image is circle-cropped into the holder's target.
            glideManager.load(ImageUtils.urlFor(ImageUtils.Type.WEBSITE, website.getId(), website.getLogo(), WebsiteLogoTarget.LOGO_SIZE))
                    .circleCrop()
                    .into(this.loader);
            this.textView.setText(website.getName());
            this.selectedView.setVisibility(website.isSelected() ? View.VISIBLE : View.GONE);
            // The handler captures the website bound now, so a recycled holder always reports the
            // website it currently shows.
            this.itemView.setOnClickListener(view -> adapter.onItemClick(website));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(@NonNull CrispAPIWebsiteData website);
    }
}
