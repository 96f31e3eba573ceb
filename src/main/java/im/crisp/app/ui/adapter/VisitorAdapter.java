/*
 * Adapter that shows one website's visitors in a RecyclerView, active visitors first and inactive
 * ones after. Visitors are kept in four maps keyed by session id: the main active/inactive pair
 * filled by setVisitors, addVisitors and addVisitor, and a location pair filled by
 * setLocationVisitors, which while non-empty replaces the main pair as the source of the shown
 * list. Each mutator updates its maps and, when the change affects what is shown, calls the
 * private submitList, which flattens the chosen maps into a new list for ListAdapter to diff. The
 * diff callback reports changed fields as a bitmask payload, so a row can refresh only its avatar,
 * nickname, last page or flag. Click events go to a listener held through a weak reference.
 */
package im.crisp.app.ui.adapter;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorData;
import im.crisp.app.utils.ColorUtils;
import im.crisp.app.utils.EnvironmentUtils;
import im.crisp.app.utils.glide.DefaultAvatarTarget;
import im.crisp.common.utils.ImageUtils;

import java.util.Objects;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class VisitorAdapter extends ListAdapter<CrispAPIVisitorData, VisitorAdapter.VisitorViewHolder> {
    private final RequestManager glideManager;
    /**
     * Held weakly, so the adapter does not keep the listener alive; get() can return null, and
     * every click handler checks for null before calling it.
     */
    private final WeakReference<OnVisitorClickListener> weakListener;
    /**
     * Main maps, keyed by session id; null means no data is loaded for the current website.
     */
    private HashMap<String, CrispAPIVisitorData> activeVisitors;
    private HashMap<String, CrispAPIVisitorData> inactiveVisitors;
    /**
     * Location maps, read by submitList only while filterLocationVisitors is true.
     */
    private HashMap<String, CrispAPIVisitorData> locationActiveVisitors;
    private HashMap<String, CrispAPIVisitorData> locationInactiveVisitors;
    private String websiteId;
    /**
     * When true, inactive visitors are left out of the shown list.
     */
    private boolean filterActiveVisitors;
    /**
     * Set to true only by setLocationVisitors with a non-empty list; setWebsite and an empty or
     * null location list turn it off.
     */
    private boolean filterLocationVisitors;

    public VisitorAdapter(@NonNull RequestManager glideManager, @Nullable OnVisitorClickListener listener) {
        super(new VisitorsDiff());
        this.glideManager = glideManager;
        this.weakListener = new WeakReference<>(listener);
    }

    /**
     * Changing website drops every map and the location filter, so the following submitList
     * publishes an empty list. Passing the current website again does nothing.
     */
    public void setWebsite(@NonNull String website) {
        if (!website.equals(websiteId)) {
            websiteId = website;
            activeVisitors = null;
            inactiveVisitors = null;
            locationActiveVisitors = null;
            locationInactiveVisitors = null;
            filterLocationVisitors = false;
            submitList();
        }
    }

    /**
     * Rebuilds the list only when the value actually changes.
     */
    public void setActiveFilter(boolean visitors) {
        if (visitors != filterActiveVisitors) {
            filterActiveVisitors = visitors;
            submitList();
        }
    }

    public void setVisitors(@NonNull List<CrispAPIVisitorData> visitors) {
        updateList(visitors, true);
    }

    public void addVisitors(@NonNull List<CrispAPIVisitorData> visitors) {
        updateList(visitors, false);
    }

    public void addVisitor(@NonNull CrispAPIVisitorData visitor) {
        updateList(Collections.singletonList(visitor), false);
    }

    /**
     * With replace the main maps are rebuilt from remoteVisitors alone; without it the new
     * visitors are merged into copies of the existing maps. The location maps are never touched
     * here.
     */
    private void updateList(@NonNull List<CrispAPIVisitorData> remoteVisitors, boolean replace) {
        int size = remoteVisitors.size();

        // There is no more data available
        if (size == 0) {
            // When replacing, the local data is dropped
            if (replace) {
                // An empty replace clears the main maps but leaves the location maps and filter as
                // they are.
                activeVisitors = null;
                inactiveVisitors = null;
                // While the location filter is on, the shown list comes from the location maps, so
                // changing the main maps needs no resubmit.
                if (!filterLocationVisitors) {
                    submitList();
                }
            }
            return;
        }

        if (replace) {
            // When replacing, start from scratch
            activeVisitors = new HashMap<>(size);
            inactiveVisitors = new HashMap<>(size);
        } else {
            HashMap<String, CrispAPIVisitorData> oldActive;
            // A merge before any replace finds null maps, so the copy starts from an empty map.
            // New maps are built rather than edited in place, sized for the old entries plus the
            // incoming ones.
            oldActive = new HashMap<>(null != activeVisitors ? activeVisitors : Collections.emptyMap());
            activeVisitors = new HashMap<>(oldActive.size() + size);
            activeVisitors.putAll(oldActive);
            oldActive.clear();

            HashMap<String, CrispAPIVisitorData> oldInactive;
            oldInactive = new HashMap<>(null != inactiveVisitors ? inactiveVisitors : Collections.emptyMap());
            inactiveVisitors = new HashMap<>(oldInactive.size() + size);
            inactiveVisitors.putAll(oldInactive);
            oldInactive.clear();
        }

        // Entries are keyed by session id, so a visitor sent twice, or already present, replaces
        // the earlier entry. A visitor whose active state flipped is removed from the other map,
        // so it appears only once.
        for (CrispAPIVisitorData remoteVisitor : remoteVisitors) {
            if (remoteVisitor.isActive()) {
                inactiveVisitors.remove(remoteVisitor.getSessionId());
                activeVisitors.put(remoteVisitor.getSessionId(), remoteVisitor);
            } else {
                activeVisitors.remove(remoteVisitor.getSessionId());
                inactiveVisitors.put(remoteVisitor.getSessionId(), remoteVisitor);
            }
        }

        // Skipped while location-filtered; the merged data is shown once setLocationVisitors
        // clears the filter, since that call always resubmits.
        if (!filterLocationVisitors) {
            submitList();
        }
    }

    /**
     * Replaces only entries that are already present, in whichever maps hold that session id; an
     * unknown visitor is ignored. The entry stays in the map it was in, even if isActive now
     * differs.
     */
    public void updateVisitor(@NonNull CrispAPIVisitorData remoteVisitor) {
        String id = remoteVisitor.getSessionId();
        boolean isActive = false;
        boolean isInactive = false;
        boolean isLocationActive = false;
        boolean isLocationInactive = false;

        if (null != activeVisitors && activeVisitors.containsKey(id)) {
            activeVisitors.put(id, remoteVisitor);
            isActive = true;
        }
        if (null != inactiveVisitors && inactiveVisitors.containsKey(id)) {
            inactiveVisitors.put(id, remoteVisitor);
            isInactive = true;
        }
        if (null != locationActiveVisitors && locationActiveVisitors.containsKey(id)) {
            locationActiveVisitors.put(id, remoteVisitor);
            isLocationActive = true;
        }
        if (null != locationInactiveVisitors && locationInactiveVisitors.containsKey(id)) {
            locationInactiveVisitors.put(id, remoteVisitor);
            isLocationInactive = true;
        }

        // Resubmits only when one of the maps that currently feeds the list was updated, for
        // example a visitor found only in the main maps while the location filter is on causes no
        // resubmit.
        if ((filterLocationVisitors && (isLocationActive || isLocationInactive)) ||
                (!filterLocationVisitors && (isActive || isInactive))) {
            submitList();
        }
    }

    /**
     * A null or empty list turns the location filter off and returns the display to the main maps.
     * Otherwise fresh location maps are built from the list and the filter is turned on.
     */
    public void setLocationVisitors(@Nullable List<CrispAPIVisitorData> visitors) {
        int size = visitors != null ? visitors.size() : 0;
        if (size == 0) {
            filterLocationVisitors = false;
            locationActiveVisitors = null;
            locationInactiveVisitors = null;
        } else {
            filterLocationVisitors = true;
            locationActiveVisitors = new HashMap<>(size);
            locationInactiveVisitors = new HashMap<>(size);

            for (CrispAPIVisitorData remoteVisitor : visitors) {
                if (remoteVisitor.isActive()) {
                    locationActiveVisitors.put(remoteVisitor.getSessionId(), remoteVisitor);
                } else {
                    locationInactiveVisitors.put(remoteVisitor.getSessionId(), remoteVisitor);
                }
            }
        }

        submitList();
    }

    /**
     * Builds the shown list: all active items, then inactive ones unless filterActiveVisitors is
     * set. Order within each group follows HashMap iteration, not the order visitors arrived in.
     * With 3 active and 2 inactive visitors the list holds 5 items, or 3 when inactive ones are
     * filtered out.
     */
    private void submitList() {
        Collection<CrispAPIVisitorData> activeItems;
        if (filterLocationVisitors) {
            activeItems = null != locationActiveVisitors ? locationActiveVisitors.values() : null;
        } else {
            activeItems = null != activeVisitors ? activeVisitors.values() : null;
        }

        Collection<CrispAPIVisitorData> inactiveItems;
        if (filterLocationVisitors) {
            inactiveItems = null != locationInactiveVisitors ? locationInactiveVisitors.values() : null;
        } else {
            inactiveItems = null != inactiveVisitors ? inactiveVisitors.values() : null;
        }

        // A null map counts as zero items, so a website with no loaded data yields a total of 0.
        boolean filterActive = activeItems != null;
        boolean filterInactive = !filterActiveVisitors && inactiveItems != null;
        int activeCount = filterActive ? activeItems.size() : 0;
        int inactiveCount = filterInactive ? inactiveItems.size() : 0;

        int totalCount = activeCount + inactiveCount;
        if (totalCount > 0) {
            // A new list is built on each call, because ListAdapter diffs the submitted list
            // against the previous one.
            List<CrispAPIVisitorData> visitors = new ArrayList<>(totalCount);
            if (filterActive) {
                visitors.addAll(activeItems);
            }
            if (filterInactive) {
                visitors.addAll(inactiveItems);
            }
            super.submitList(visitors);
        } else {
            // ListAdapter treats a null list as empty and removes all rows.
            super.submitList(null);
        }
    }

    @NonNull
    @Override
    public VisitorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_visitor, parent, false);
        return new VisitorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VisitorViewHolder holder, int position) {
        // The listener may already be null here; the holder's click handlers then do nothing.
        holder.setVisitor(glideManager, websiteId, getItem(position), weakListener.get());
    }

    @Override
    public void onBindViewHolder(@NonNull VisitorViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The payload is the int bitmask from VisitorsDiff.getChangePayload, and only the first
        // payload is read. For example diff 5 is UPDATE_AVATAR (1) plus UPDATE_LAST_PAGE (4), so
        // only the avatar and page views refresh.
        if (!payloads.isEmpty()) {
            int diff = (int) payloads.get(0);
            if (diff != 0) {
                CrispAPIVisitorData item = getItem(position);

                boolean shouldUpdateAvatar = (diff & VisitorsDiff.UPDATE_AVATAR) > 0;
                boolean shouldUpdateNickname = (diff & VisitorsDiff.UPDATE_NICKNAME) > 0;
                boolean shouldUpdateLastPage = (diff & VisitorsDiff.UPDATE_LAST_PAGE) > 0;
                boolean shouldUpdateGeolocation = (diff & VisitorsDiff.UPDATE_GEOLOCATION) > 0;

                if (shouldUpdateAvatar) {
                    holder.updateAvatar(glideManager, item);
                }
                if (shouldUpdateNickname) {
                    holder.updateNickname(item);
                }
                if (shouldUpdateLastPage) {
                    holder.updateLastPage(item, weakListener.get());
                }
                if (shouldUpdateGeolocation) {
                    holder.updateGeolocation(glideManager, item);
                }

                // Click listeners from the earlier full bind stay in place; this is sound because
                // a payload is produced only for items with the same session id.
                return;
            }
        }

        // Without a payload, or with an empty diff, bind the whole view holder
        onBindViewHolder(holder, position);
    }

    /**
     * Rows are matched by session id; contents compare nickname, avatar, active state, last page
     * and country.
     */
    private static final class VisitorsDiff extends DiffUtil.ItemCallback<CrispAPIVisitorData> {
        public static final int UPDATE_AVATAR = 1;
        public static final int UPDATE_NICKNAME = 1 << 1;
        public static final int UPDATE_LAST_PAGE = 1 << 2;
        public static final int UPDATE_GEOLOCATION = 1 << 3;

        @Override
        public boolean areItemsTheSame(@NonNull CrispAPIVisitorData oldItem, @NonNull CrispAPIVisitorData newItem) {
            return oldItem.getSessionId().equals(newItem.getSessionId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull CrispAPIVisitorData oldItem, @NonNull CrispAPIVisitorData newItem) {
            // isActive is part of the comparison but has no payload bit, so a change in active
            // state alone yields payload 0 and the row falls back to a full bind, which refreshes
            // the availability colour.
            return Objects.equals(oldItem.getNickname(), newItem.getNickname()) &&
                    Objects.equals(oldItem.getAvatar(), newItem.getAvatar()) &&
                    oldItem.isActive() == newItem.isActive() &&
                    Objects.equals(oldItem.getLastPage(), newItem.getLastPage()) &&
                    Objects.equals(oldItem.getCountry(), newItem.getCountry());
        }

        @Nullable
        @Override
        public Object getChangePayload(@NonNull CrispAPIVisitorData oldItem, @NonNull CrispAPIVisitorData newItem) {
            // Each flag is a distinct power of two added at most once, so the sum equals a bitwise
            // OR of the changed fields.
            int payload = 0;
            if (!Objects.equals(oldItem.getAvatar(), newItem.getAvatar())) {
                payload += UPDATE_AVATAR;
            }
            if (!Objects.equals(oldItem.getNickname(), newItem.getNickname())) {
                payload += UPDATE_NICKNAME;
            }
            if (!Objects.equals(oldItem.getLastPage(), newItem.getLastPage())) {
                payload += UPDATE_LAST_PAGE;
            }
            if (!Objects.equals(oldItem.getCountry(), newItem.getCountry())) {
                payload += UPDATE_GEOLOCATION;
            }
            return payload;
        }
    }

    public interface OnVisitorClickListener {
        void onVisitorProfileClick(@NonNull String website, @NonNull String sessionId);

        void onVisitorConversationClick(@NonNull String website, @NonNull String sessionId);

        void onVisitorPageClick(@NonNull String page);
    }

    /**
     * Holds the row's views and binds a visitor to them, either fully through setVisitor or one
     * field at a time through the update methods.
     */
    protected final static class VisitorViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView availabilityView;
        private final DefaultAvatarTarget avatarTarget;
        private final AppCompatImageView flagView;
        private final MaterialTextView nicknameView;
        private final MaterialTextView pageView;
        private final MaterialButton chatButton;
        private final MaterialButton pageButton;

        public VisitorViewHolder(@NonNull View itemView) {
            super(itemView);
            availabilityView = itemView.findViewById(R.id.visitor_availability);

            ShimmerFrameLayout shimmerLayout = itemView.findViewById(R.id.visitor_shimmer);
            AppCompatImageView avatarView = itemView.findViewById(R.id.visitor_avatar);
            // The target wraps the avatar view and its shimmer layout, and is reused for every
            // visitor this holder shows.
            avatarTarget = new DefaultAvatarTarget(avatarView, shimmerLayout);

            flagView = itemView.findViewById(R.id.visitor_flag);
            nicknameView = itemView.findViewById(R.id.visitor_nickname);
            pageView = itemView.findViewById(R.id.visitor_page);

            chatButton = itemView.findViewById(R.id.visitor_chat);
            pageButton = itemView.findViewById(R.id.visitor_page_go);
        }

        @UiThread
        private void bindUIListeners(@NonNull String website, @NonNull CrispAPIVisitorData visitor, @Nullable OnVisitorClickListener listener) {
            itemView.setOnClickListener(view -> {
                if (null != listener) {
                    listener.onVisitorProfileClick(website, visitor.getSessionId());
                }
            });
            chatButton.setOnClickListener(view -> {
                if (null != listener) {
                    listener.onVisitorConversationClick(website, visitor.getSessionId());
                }
            });
        }

        @UiThread
        private void bindPageListener(@NonNull CrispAPIVisitorData visitor, @Nullable OnVisitorClickListener listener) {
            View.OnClickListener clickListener;
            if (visitor.hasLastPage()) {
                clickListener = v -> {
                    if (null != listener) {
                        listener.onVisitorPageClick(visitor.getLastPageURL());
                    }
                };
            } else {
                clickListener = null;
            }
            pageButton.setOnClickListener(clickListener);
        }

        /**
         * Full bind: every field is redrawn and all click listeners are replaced.
         */
        private void setVisitor(@NonNull RequestManager glideManager, @NonNull String website, @NonNull CrispAPIVisitorData visitor, @Nullable OnVisitorClickListener listener) {
            updateAvatar(glideManager, visitor);
            updateGeolocation(glideManager, visitor);
            updateNickname(visitor);
            updateLastPage(visitor, listener);
            bindUIListeners(website, visitor, listener);
        }

        private void updateAvatar(@NonNull RequestManager glideManager, @NonNull CrispAPIVisitorData visitor) {
            // Clearing first stops a load started for a previous visitor on this recycled row from
            // landing after the new one; the placeholder shows until the new image arrives.
            glideManager.clear(avatarTarget);
            avatarTarget.loadPlaceholder();
            glideManager.load(ImageUtils.urlFor(ImageUtils.Type.VISITOR, visitor.getSessionId(), visitor.getAvatar(), DefaultAvatarTarget.VISITOR_SIZE))
                    .circleCrop()
                    .into(avatarTarget);
        }

        private void updateNickname(@NonNull CrispAPIVisitorData visitor) {
            nicknameView.setText(visitor.getNickname());
        }

        private void updateGeolocation(@NonNull RequestManager glideManager, @NonNull CrispAPIVisitorData visitor) {
            // The flag is loaded from the resource id that EnvironmentUtils returns for the
            // visitor's country.
            glideManager.load(EnvironmentUtils.getFlagResFromCountry(itemView.getContext(), visitor.getCountry()))
                    .circleCrop()
                    .into(flagView);
        }

        private void updateLastPage(@NonNull CrispAPIVisitorData visitor, @Nullable OnVisitorClickListener listener) {
            boolean hasLastPage = visitor.hasLastPage();
            pageView.setText(hasLastPage ? visitor.getLastPageTitle() : null);
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift.
            pageButton.setVisibility(hasLastPage ? View.VISIBLE : View.INVISIBLE);
            bindPageListener(visitor, listener);
            // The availability colour is refreshed here, so it changes on a full bind or a
            // last-page payload, not on avatar, nickname or flag updates alone.
            updateActive(visitor);
        }

        private void updateActive(@NonNull CrispAPIVisitorData visitor) {
            @ColorInt int availabilityColor;
            Resources resources = itemView.getResources();
            if (visitor.isActive()) {
                availabilityColor = ColorUtils.getColor(resources, R.color.availability_online);
            } else {
                availabilityColor = ColorUtils.getColor(resources, R.color.availability_away);
            }
            // mutate() gives this row its own drawable state, so changing the colour does not
            // recolour other rows sharing the same drawable. The cast requires the layout's
            // availability image to be a GradientDrawable.
            GradientDrawable availabilityDrawable = (GradientDrawable) availabilityView.getDrawable().mutate();
            availabilityDrawable.setColor(availabilityColor);
        }
    }
}
