/*
 * Feeds a row of overlapping avatars for the operators who are online, leaving out the session's
 * own user, in reverse comparator order. setOperators filters and sorts a fresh copy of a full
 * list, and onOperatorAdded and onOperatorUpdated then remove operators who went offline and
 * insert newly online ones at their sorted place. OverlapItemDecorator gives items negative
 * offsets so the avatars stack.
 */
package im.crisp.app.ui.adapter.assigned;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.utils.glide.AssignedAvatarTarget;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OnlineOperatorsAdapter extends RecyclerView.Adapter<OnlineOperatorsAdapter.OnlineOperatorViewHolder> {

    @NonNull
    private final RequestManager glideManager;

    @NonNull
    private List<CrispAPIOperatorData> onlineOperators = new ArrayList<>(0);
    /**
     * User whose own avatar is excluded; when null, no one is excluded.
     */
    @Nullable
    private final CrispAPILoginData session;

    public OnlineOperatorsAdapter(@Nullable CrispAPILoginData session, @NonNull RequestManager glideManager) {
        this.session = session;
        this.glideManager = glideManager;
    }

    @NonNull
    @Override
    public OnlineOperatorsAdapter.OnlineOperatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View itemView = li.inflate(R.layout.row_filter_assigned_all, parent, false);
        return new OnlineOperatorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull OnlineOperatorsAdapter.OnlineOperatorViewHolder holder, final int position) {
        holder.update(onlineOperators.get(position), glideManager);
    }

    @Override
    public int getItemCount() {
        return onlineOperators.size();
    }

    public synchronized void setOperators(List<CrispAPIOperatorData> operators) {
        ArrayList<CrispAPIOperatorData> list = new ArrayList<>(operators.size());
        for (CrispAPIOperatorData operator : operators) {
            // Keeps only online operators who are not the session user; the input list itself is
            // left untouched.
            if (operator.isOnline() && (session == null || !session.getUserId().equals(operator.getUserId()))) {
                list.add(operator);
            }
        }
        // Reverse comparator order; onOperatorAdded must search with the same reversed comparator
        // for its insertion points to be valid.
        Collections.sort(list, Collections.reverseOrder(CrispAPIOperatorData.getComparator()));
        this.onlineOperators = list;
        notifyDataSetChanged();
    }

    public synchronized void onOperatorAdded(@NonNull CrispAPIOperatorData operator) {
        // An operator already listed is only removed when reported offline; while it stays online
        // its entry and row are not touched.
        final int index = onlineOperators.indexOf(operator);
        if (index > -1) {
            if (!operator.isOnline()) {
                onlineOperators.remove(index);
                notifyItemRemoved(index);
            }
        } else {
            // Same filter as setOperators, so newly online operators other than the session user
            // are the only ones added.
            if (operator.isOnline() && (session == null || !session.getUserId().equals(operator.getUserId()))) {
                int len = onlineOperators.size();
                int insertion = Collections.binarySearch(onlineOperators, operator, Collections.reverseOrder(CrispAPIOperatorData.getComparator()));
                // Insert at the sorted position when no match is found in sort order
                insertion = insertion < 0 ? -(insertion + 1) : Math.min(insertion, len);
                // Example: with two operators and a new one that sorts before both in the reversed
                // order, binarySearch returns -1, so it is inserted at index 0.
                onlineOperators.add(insertion, operator);
                notifyItemInserted(insertion);
            }
        }
    }

    /**
     * Updates use the add path, so coming online inserts and going offline removes.
     */
    public void onOperatorUpdated(@NonNull CrispAPIOperatorData operator) {
        onOperatorAdded(operator);
    }

    public static class OnlineOperatorViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final ShimmerFrameLayout shimmer;
        @NonNull
        private final AppCompatImageView avatar;
        @Nullable
        private AssignedAvatarTarget loader;

        public OnlineOperatorViewHolder(@NonNull View itemView) {
            super(itemView);
            shimmer = itemView.findViewById(R.id.filter_assigned_all_shimmer);
            avatar = itemView.findViewById(R.id.filter_assigned_all_avatar);
        }

        /**
         * Cancels the previous request on this holder's target before showing the placeholder, so
         * a recycled holder does not show a late avatar from an earlier operator.
         */
        void update(@NonNull CrispAPIOperatorData operator, @NonNull RequestManager glideManager) {
            String url = ImageUtils.urlFor(ImageUtils.Type.OPERATOR, operator.getUserId(), operator.getAvatar(), AssignedAvatarTarget.RESOURCE_SIZE);
            if (loader == null) {
                loader = new AssignedAvatarTarget(avatar, shimmer, glideManager);
            }
            glideManager.clear(loader);
            loader.loadPlaceholder();
            glideManager.load(url).circleCrop().into(loader);
        }
    }

    /**
     * Makes neighbouring avatars overlap by giving every item except the first a negative offset
     * of 10dp on its right edge, or on its left edge in right-to-left layouts.
     */
    public static final class OverlapItemDecorator extends RecyclerView.ItemDecoration {
        /**
         * Computed once from the first context seen and cached for all decorator instances; 0
         * means not yet computed.
         */
        private static int OVERLAP_WIDTH;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            Context context = view.getContext();
            if (OVERLAP_WIDTH == 0) {
                OVERLAP_WIDTH = EnvironmentUtils.dpToPx(context, -10);
            }
            // Only adapter position 0 is skipped; a view with no adapter position (-1) is offset
            // like any other item.
            int index = parent.getChildAdapterPosition(view);
            if (index != 0) {
                if (EnvironmentUtils.isRtl(context)) {
                    outRect.left = OVERLAP_WIDTH;
                } else {
                    outRect.right = OVERLAP_WIDTH;
                }
            }
        }
    }
}
