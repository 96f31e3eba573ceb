/*
 * Supplies the expandable list of a website's operators inside the assignment filter, sorted by
 * the operator comparator, with a checkmark on the one whose user id matches the selected
 * operator. The constructor first waits for the session from CrispStore and only then requests the
 * operators, which arrive through onOperatorsListed; until then the list is empty. Later add and
 * update events keep the order by binary-search insertion. Taps resolve the operator at the
 * holder's current position and send its user id to a weakly held listener.
 */
package im.crisp.app.ui.adapter.assigned;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.reason.CrispAPIOperatorsReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.glide.AssignedAvatarTarget;
import im.crisp.common.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AssignedOperatorFilterAdapter extends RecyclerView.Adapter<AssignedOperatorFilterAdapter.AssignedOperatorFilterViewHolder> implements CrispStore.OperatorsListener {

    @NonNull
    private List<CrispAPIOperatorData> operators = new ArrayList<>(0);
    @NonNull
    private final RequestManager glideManager;
    @Nullable
    private final CrispAPIOperatorData selectedOperator;
    @NonNull
    private final WeakReference<OnItemClickListener> listener;
    /**
     * Stored from the session callback before the operator request is made.
     */
    @Nullable
    private CrispAPILoginData session;

    public AssignedOperatorFilterAdapter(@NonNull String websiteId, @Nullable CrispAPIOperatorData selectedOperator, @NonNull RequestManager glideManager, @NonNull OnItemClickListener listener) {
        this.selectedOperator = selectedOperator;
        this.glideManager = glideManager;
        this.listener = new WeakReference<>(listener);
        // The operator request is only made inside the session callback, so it always follows the
        // session assignment.
        CrispStore.getInstance().getSession(session -> {
            this.session = session;
            CrispStore.getInstance().getOperators(websiteId, this);
        });
    }

    @NonNull
    @Override
    public AssignedOperatorFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View itemView = li.inflate(R.layout.row_filter_assigned_operators, parent, false);
        return new AssignedOperatorFilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AssignedOperatorFilterViewHolder holder, final int position) {
        CrispAPIOperatorData item = operators.get(position);
        // Matched by user id rather than object identity, so an updated copy of the selected
        // operator still shows the checkmark.
        boolean selected = selectedOperator != null && item.getUserId().equals(selectedOperator.getUserId());
        holder.update(operators.get(position), glideManager, selected, this, position);
    }

    @Override
    public int getItemCount() {
        return operators.size();
    }

    @Override
    public void onOperatorsListed(List<CrispAPIOperatorData> operators) {
        // Sorts the caller's list in place and keeps that same list object, so later insertions
        // modify it too.
        Collections.sort(operators, CrispAPIOperatorData.getComparator());
        this.operators = operators;
        notifyDataSetChanged();
    }

    /**
     * Synchronized so concurrent add or update events on this adapter cannot interleave the lookup
     * and the insertion.
     */
    public final synchronized void onOperatorAdded(@NonNull CrispAPIOperatorData operator) {
        // Lookup relies on CrispAPIOperatorData.equals; a match is replaced at the same index
        // without re-sorting, even if the new data would sort elsewhere.
        final int index = operators.indexOf(operator);
        if (index > -1) {
            operators.set(index, operator);
            notifyItemChanged(index);
        } else {
            int len = operators.size();
            // binarySearch needs the list in comparator order, which onOperatorsListed and every
            // earlier insertion keep.
            int insertion = Collections.binarySearch(operators, operator, CrispAPIOperatorData.getComparator());
            // Insert at the sorted insertion point when no match is found in sort order
            insertion = insertion < 0 ? -insertion - 1 : Math.min(insertion, len);
            // Example: with three operators and the new one sorting between the first and second,
            // binarySearch returns -2, so it is inserted at index 1; a non-negative result means
            // an entry compares equal and the new one goes at that index.
            operators.add(insertion, operator);
            notifyItemInserted(insertion);
        }
    }

    public final void onOperatorUpdated(@NonNull CrispAPIOperatorData operator) {
        // Updates take the same path, so an operator not yet listed is inserted rather than
        // ignored.
        onOperatorAdded(operator);
    }

    void onItemClick(final int position) {
        final OnItemClickListener listener = this.listener.get();
        if (listener != null) {
            // The position is the holder's current adapter position, read at click time.
            listener.onItemClick(operators.get(position).getUserId());
        }
    }

    @Override
    public void onOperatorsError(@NonNull CrispAPIOperatorsReason reason) {
        // Do nothing
    }

    public static class AssignedOperatorFilterViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final ShimmerFrameLayout shimmer;
        @NonNull
        private final AppCompatImageView avatar;
        @NonNull
        private final AppCompatImageView availability;
        @NonNull
        private final MaterialTextView name;
        @NonNull
        private final AppCompatImageView selected;
        @NonNull
        private final View divider;
        @Nullable
        private AssignedAvatarTarget loader;

        public AssignedOperatorFilterViewHolder(@NonNull View itemView) {
            super(itemView);
            shimmer = itemView.findViewById(R.id.filter_assigned_operator_shimmer);
            avatar = itemView.findViewById(R.id.filter_assigned_operator_avatar);
            availability = itemView.findViewById(R.id.filter_assigned_operator_availability);
            name = itemView.findViewById(R.id.filter_assigned_operator_name);
            selected = itemView.findViewById(R.id.filter_assigned_operator_selected);
            divider = itemView.findViewById(R.id.filter_assigned_operator_divider);
        }

        /**
         * Rebinds every view for the operator; the old Glide request on this holder's target is
         * cleared before the placeholder is shown and the new avatar is requested.
         */
        void update(@NonNull CrispAPIOperatorData operator, @NonNull RequestManager glideManager, boolean isSelected, @NonNull AssignedOperatorFilterAdapter adapter, final int position) {
            if (loader == null) {
                loader = new AssignedAvatarTarget(avatar, shimmer, glideManager);
            }
            glideManager.clear(loader);
            loader.loadPlaceholder();
            String url = ImageUtils.urlFor(ImageUtils.Type.OPERATOR, operator.getUserId(), operator.getAvatar(), AssignedAvatarTarget.RESOURCE_SIZE);
            glideManager.load(url).circleCrop().into(loader);
            // The availability badge shows only for operators reported online.
            availability.setVisibility(operator.isOnline() ? View.VISIBLE : View.GONE);
            name.setText(operator.getNickname());
            selected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            // Divider on every row but the last, judged by the position given at bind time.
            divider.setVisibility(position < adapter.getItemCount() - 1 ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(v -> {
                // Rows shifted by notifyItemInserted keep a stale bound position, which is why it
                // is not captured in the lambda; NO_POSITION, such as during a pending layout or
                // after removal, drops the tap.
                int current = getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    adapter.onItemClick(current);
                }
            });
        }
    }

    /**
     * Receives the user id of the tapped operator.
     */
    public interface OnItemClickListener {
        void onItemClick(@NonNull String userId);
    }
}
