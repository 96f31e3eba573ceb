/*
 * Builds the fixed rows of the assignment filter menu from three parallel resource arrays (icons,
 * labels, expand flags) and turns row clicks into callbacks on a weakly held listener. A click on
 * row 0 flips the expand state of the nested operator list shown in rows whose expand flag is set.
 * Row 1 stands for the current user and swaps its icon for their avatar once CrispStore resolves
 * the profile. Rows 2 and 3 report true and false through the boolean callback. The nested list is
 * one AssignedOperatorFilterAdapter held statically by the view holder, so operator events and
 * picks pass through it to the same listener.
 */
package im.crisp.app.ui.adapter.assigned;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.glide.AssignedAvatarTarget;
import im.crisp.common.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AssignedFilterAdapter extends RecyclerView.Adapter<AssignedFilterAdapter.AssignedFilterViewHolder> implements CrispStore.UserProfileListener, AssignedOperatorFilterAdapter.OnItemClickListener {

    /**
     * The operator the filter currently selects; null when no specific operator is selected, which
     * drives the checkmarks and the default expand state.
     */
    @Nullable
    private final CrispAPIOperatorData selectedOperator;
    /**
     * Passed to the holders as assignedAny; with no selectedOperator, true puts the checkmark on
     * row 2 and false puts it on row 3.
     */
    private final boolean unassigned;
    @NonNull
    private final RequestManager glideManager;
    /**
     * Held weakly so the adapter does not keep the listener alive; once it is collected, every
     * click is dropped.
     */
    @NonNull
    private final WeakReference<OnItemClickListener> listener;
    /**
     * One entry per row and the source of getItemCount; an entry stays null when its resource id
     * is 0 or the drawable cannot be found.
     */
    @NonNull
    private final ArrayList<Drawable> icons;
    /**
     * Indexed by row position, so the label array needs at least as many entries as the icon array
     * or binding throws IndexOutOfBoundsException.
     */
    @NonNull
    private final List<String> texts;
    /**
     * Per-row flag telling whether the row hosts the expandable operator list; the same length
     * rule as for texts applies.
     */
    @NonNull
    private final ArrayList<Boolean> expands;
    /**
     * Set once CrispStore resolves the current user's profile; while null, row 1 shows its
     * resource icon and tapping it does nothing.
     */
    @Nullable
    private CrispAPIUserProfileData userProfile;
    /**
     * True only when the selected operator's user id equals the resolved profile's, which moves
     * the checkmark to row 1.
     */
    private boolean assignedToMe;

    public AssignedFilterAdapter(@NonNull Context context, @NonNull String websiteId, @Nullable CrispAPIOperatorData selectedOperator, boolean unassigned, @NonNull RequestManager glideManager, @NonNull OnItemClickListener listener) {
        this.selectedOperator = selectedOperator;
        this.unassigned = unassigned;
        this.glideManager = glideManager;
        this.listener = new WeakReference<>(listener);
        Resources resources = context.getResources();
        // Resource ids are read one at a time so a missing drawable leaves a null slot instead of
        // aborting the whole menu.
        TypedArray ar = resources.obtainTypedArray(R.array.assigned_filter_icon);
        int len = ar.length();
        icons = new ArrayList<>(len);
        for (int i = 0; i < len; ++i) {
            Drawable icon = null;
            try {
                int res = ar.getResourceId(i, 0);
                if (res != 0) {
                    icon = AppCompatResources.getDrawable(context, res);
                }
            } catch (Resources.NotFoundException ignored) {
                // Missing drawable -> keep a null icon
            }
            icons.add(icon);
        }
        // Recycled before the variable is reused for the expand flag array below.
        ar.recycle();
        texts = Arrays.asList(resources.getStringArray(R.array.assigned_filter_text));
        ar = resources.obtainTypedArray(R.array.assigned_filter_expand);
        // The expand array may differ in length from the icon array, so len is reassigned to its
        // own length.
        expands = new ArrayList<>(len = ar.length());
        for (int i = 0; i < len; ++i) {
            expands.add(ar.getBoolean(i, false));
        }
        ar.recycle();
        // Replaces the static nested adapter that every holder shares, so the most recently built
        // outer adapter owns it; its constructor starts the session and operator requests.
        AssignedFilterViewHolder.operatorsAdapter = new AssignedOperatorFilterAdapter(websiteId, selectedOperator, glideManager, this);
        // The answer arrives through onUserProfileResolved or onUserProfileError, and each of them
        // rebinds row 1.
        CrispStore.getInstance().getUserProfile(this);
    }

    @NonNull
    @Override
    public AssignedFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View itemView = li.inflate(R.layout.row_filter_assigned, parent, false);
        return new AssignedFilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AssignedFilterViewHolder holder, final int position) {
        // The avatar URL is used only for row 1 and only once a profile is known; every other case
        // binds the row's resource icon.
        String url = userProfile != null ? ImageUtils.urlFor(ImageUtils.Type.OPERATOR, userProfile.getUserId(), userProfile.getAvatar(), AssignedAvatarTarget.RESOURCE_SIZE) : null;
        if (position == 1 && url != null) {
            holder.update(url, glideManager, selectedOperator != null, assignedToMe, unassigned, texts.get(position), expands.get(position), this, position);
        } else {
            holder.update(icons.get(position), glideManager, selectedOperator != null, assignedToMe, unassigned, texts.get(position), expands.get(position), this, position);
        }
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @Override
    public void onUserProfileResolved(@NonNull CrispAPIUserProfileData userProfile) {
        this.userProfile = userProfile;
        // Recomputed here because the profile can arrive after construction; only row 1 is
        // refreshed below, and other rows pick up the new value when they are next bound.
        assignedToMe = selectedOperator != null && selectedOperator.getUserId().equals(userProfile.getUserId());
        notifyItemChanged(1);
    }

    @Override
    public void onUserProfileError(@NonNull CrispAPIUserProfileReason reason) {
        // Row 1 is rebound with whatever profile is stored, which means the resource icon if no
        // profile was resolved before the error.
        notifyItemChanged(1);
    }

    /**
     * Forwarded to the shared nested adapter, which replaces a known operator or inserts a new one
     * at its sorted position.
     */
    public final void onOperatorAdded(@NonNull CrispAPIOperatorData operator) {
        AssignedFilterViewHolder.operatorsAdapter.onOperatorAdded(operator);
    }

    public final void onOperatorUpdated(@NonNull CrispAPIOperatorData operator) {
        AssignedFilterViewHolder.operatorsAdapter.onOperatorUpdated(operator);
    }

    @Override
    public void onItemClick(@NonNull String userId) {
        final OnItemClickListener listener = this.listener.get();
        if (listener != null) {
            listener.onItemClick(userId);
        }
    }

    /**
     * Maps fixed row positions to actions; the listener must still be alive even for row 0, whose
     * toggle only changes local state.
     */
    void onItemClick(final int position) {
        final OnItemClickListener listener = this.listener.get();
        if (listener != null) {
            switch (position) {
                case 0:
                    // Flips the shared expand flag and marks it as a user toggle, so the rebind
                    // below keeps the flipped value instead of recomputing the default.
                    AssignedFilterViewHolder.toggleRecyclerExpand();
                    notifyItemChanged(0);
                    break;
                case 1:
                    // Before the profile resolves there is no user id to report, so the tap is
                    // ignored.
                    if (userProfile != null) {
                        listener.onItemClick(userProfile.getUserId());
                    }
                    break;
                case 2:
                    listener.onItemClick(true);
                    break;
                case 3:
                    listener.onItemClick(false);
                    break;
            }
        }
    }

    /**
     * Binds one filter row; the three static fields are shared by all holders, so the expand state
     * and the nested adapter outlive any single bind.
     */
    public static final class AssignedFilterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by the outer adapter's constructor before any holder binds; attached to a holder's
         * nested RecyclerView only when that holder's row has the expand flag.
         */
        private static AssignedOperatorFilterAdapter operatorsAdapter;
        private static boolean recyclerExpanded;
        /**
         * True only between a user toggle and the next bind of an expandable row; it decides
         * whether that bind keeps recyclerExpanded or recomputes it.
         */
        private static boolean recyclerToggled;

        @NonNull
        private final ShimmerFrameLayout shimmerView;
        @NonNull
        private final AppCompatImageView iconView;
        @NonNull
        private final MaterialTextView textView;
        @NonNull
        private final AppCompatImageView selectedView;
        @NonNull
        private final AppCompatImageView expandView;
        @NonNull
        private final RecyclerView recyclerView;

        @NonNull
        private final View dividerView;
        @Nullable
        private AssignedAvatarTarget loader;

        public AssignedFilterViewHolder(@NonNull View itemView) {
            super(itemView);
            shimmerView = itemView.findViewById(R.id.filter_assigned_shimmer);
            iconView = itemView.findViewById(R.id.filter_assigned_icon);
            textView = itemView.findViewById(R.id.filter_assigned_text);
            selectedView = itemView.findViewById(R.id.filter_assigned_selected);
            expandView = itemView.findViewById(R.id.filter_assigned_expand);
            recyclerView = itemView.findViewById(R.id.filter_assigned_operators);
            dividerView = itemView.findViewById(R.id.filter_assigned_divider);
        }

        /**
         * Binds a row with a resource icon; the Glide request still aimed at this holder's target
         * is cleared first so a late avatar from an earlier bind cannot overwrite the icon.
         */
        void update(@Nullable Drawable icon, @NonNull RequestManager glideManager, boolean assigned, boolean assignedToMe, boolean assignedAny, @NonNull String text, boolean hasRecycler, @NonNull AssignedFilterAdapter adapter, final int position) {
            update(assigned, assignedToMe, assignedAny, text, hasRecycler, adapter, position);
            clearLoader(glideManager);
            loader.loadDrawable(icon);
        }

        /**
         * Binds row 1 with the user's avatar: the default background and the placeholder show
         * until Glide delivers the circle-cropped image into the holder's target.
         */
        void update(@NonNull String avatarUrl, @NonNull RequestManager glideManager, boolean assigned, boolean assignedToMe, boolean assignedAny, @NonNull String text, boolean hasRecycler, @NonNull AssignedFilterAdapter adapter, final int position) {
            update(assigned, assignedToMe, assignedAny, text, hasRecycler, adapter, position);
            clearLoader(glideManager);
            iconView.setBackgroundResource(R.drawable.avatar_default_background);
            loader.loadPlaceholder();
            glideManager.load(avatarUrl).circleCrop().into(loader);
        }

        /**
         * Checkmark rules, where assigned means a specific operator is selected and assignedAny
         * carries the unassigned flag: row 0 never, row 1 when the selection is the current user,
         * row 2 when nothing is selected and assignedAny is true, row 3 when nothing is selected
         * and assignedAny is false.
         */
        private void update(boolean assigned, boolean assignedToMe, boolean assignedAny, @NonNull String text, boolean hasRecycler, @NonNull AssignedFilterAdapter adapter, final int position) {
            textView.setText(text);
            switch (position) {
                case 0:
                    selectedView.setVisibility(View.GONE);
                    break;
                case 1:
                    selectedView.setVisibility(assignedToMe ? View.VISIBLE : View.GONE);
                    break;
                case 2:
                    selectedView.setVisibility(assigned || !assignedAny ? View.GONE : View.VISIBLE);
                    break;
                case 3:
                    selectedView.setVisibility(assigned || assignedAny ? View.GONE : View.VISIBLE);
                    break;
            }
            // Every row but the last gets a divider; with four rows, positions 0 to 2 show it.
            dividerView.setVisibility(position < adapter.getItemCount() - 1 ? View.VISIBLE : View.GONE);
            if (hasRecycler) {
                // Expand arrow
                boolean expand = recyclerToggled ? recyclerExpanded : assigned && !assignedToMe;
                recyclerExpanded = expand;
                // Cleared so that later binds fall back to the recomputed default.
                recyclerToggled = false;
                expandView.setImageResource(expand ? R.drawable.filter_assigned_menu_assigned_to_up : R.drawable.filter_assigned_menu_assigned_to_down);
                expandView.setVisibility(View.VISIBLE);

                // Recycler
                if (recyclerView.getAdapter() == null) {
                    // Attached once per holder and kept across rebinds of an expandable row.
                    recyclerView.setAdapter(operatorsAdapter);
                }
                recyclerView.setVisibility(recyclerExpanded ? View.VISIBLE : View.GONE);
            } else {
                expandView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                // Detached so a holder reused for a plain row no longer holds the shared nested
                // adapter.
                recyclerView.setAdapter(null);
            }
            // Captures the bound position, which stays valid because rows are only ever changed in
            // place, never inserted or removed.
            itemView.setOnClickListener(v -> adapter.onItemClick(position));
        }

        /**
         * Creates this holder's Glide target lazily and cancels any request still aimed at it, so
         * each update starts from a clean target.
         */
        private void clearLoader(@NonNull RequestManager glideManager) {
            if (loader == null) {
                loader = new AssignedAvatarTarget(iconView, shimmerView, glideManager);
            }
            glideManager.clear(loader);
        }

        /**
         * Only changes state; the caller must rebind the expandable row for the change to show.
         */
        static void toggleRecyclerExpand() {
            recyclerToggled = true;
            recyclerExpanded = !recyclerExpanded;
        }
    }

    /**
     * Receives the filter choice: a user id when an operator or the current user is picked, or a
     * boolean from row 2 (true) and row 3 (false).
     */
    public interface OnItemClickListener {
        void onItemClick(@NonNull String userId);

        void onItemClick(boolean unassigned);
    }
}
