/*
 * Lists a website's operators so one can be picked for assignment. The list is requested from
 * CrispStore when the adapter is built and arrives through onOperatorsListed, which drops the
 * current assignee, sorts the rest and replaces the list. When an assignee is set, a leading
 * "none" row at adapter position 0 lets the user clear the assignment, so list indices and adapter
 * positions differ by one. Binding, item count, clicks and change notifications all apply this 0/1
 * offset. onOperatorAdded and onOperatorUpdated keep the list sorted by inserting at the
 * binary-search position.
 */
package im.crisp.app.ui.adapter.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.reason.CrispAPIOperatorsReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.glide.AssignedAvatarTarget;
import im.crisp.common.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public final class ProfileAssignAdapter extends RecyclerView.Adapter<ProfileAssignAdapter.AbstractViewHolder> implements CrispStore.OperatorsListener {

    private final RequestManager glideManager;
    /**
     * User id of the current assignee, or null. When non-null, that operator is kept out of the
     * list and the "none" row is added, which sets the position offset to 1.
     */
    private final String selectedOperator;
    /**
     * Held weakly so the adapter does not keep the listener alive. Once it is collected, clicks
     * are dropped.
     */
    private final WeakReference<OnItemClickListener> listener;

    /**
     * Starts empty so getItemCount returns 0 before the store answers. It is replaced whole in
     * onOperatorsListed.
     */
    private List<CrispAPIOperatorData> operators = new ArrayList<>(0);

    private static final int ITEMVIEW_TYPE_NONE = 0;
    private static final int ITEMVIEW_TYPE_OPERATOR = 1;

    public ProfileAssignAdapter(String websiteId, String selectedOperator, RequestManager glideManager, OnItemClickListener listener) {
        this.selectedOperator = selectedOperator;
        this.glideManager = glideManager;
        this.listener = new WeakReference<>(listener);

        // The fields above are assigned first, so a callback that reaches this adapter finds them
        // set. Results come back through onOperatorsListed or onOperatorsError.
        CrispStore.getInstance().getOperators(websiteId, this);
    }

    @NonNull
    @Override
    public AbstractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_profile_assign, parent, false);
        // Both row kinds inflate the same layout. The none row differs only in what
        // NoneViewHolder.update hides and writes.
        return viewType == ITEMVIEW_TYPE_NONE ? new NoneViewHolder(view) : new OperatorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AbstractViewHolder holder, int position) {
        // Operator rows subtract the offset. With an assignee set, position 3 shows
        // operators.get(2); without one, it shows operators.get(3).
        if (holder instanceof NoneViewHolder) {
            ((NoneViewHolder) holder).update(this, position);
        } else {
            ((OperatorViewHolder) holder).update(operators.get(position - (selectedOperator != null ? 1 : 0)), glideManager, this, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the none row, and only while an assignee is set. With a null
        // selectedOperator, every row is an operator row.
        return position == 0 && selectedOperator != null ? ITEMVIEW_TYPE_NONE : ITEMVIEW_TYPE_OPERATOR;
    }

    @Override
    public int getItemCount() {
        // For example, 4 operators plus an assignee give 5 rows, with the none row first.
        return operators.size() + (selectedOperator != null ? 1 : 0);
    }

    @Override
    public void onOperatorsListed(List<CrispAPIOperatorData> operators) {
        // Remove selected operator
        if (selectedOperator != null) {
            // Only the first entry with a matching user id is removed, and the loop stops after
            // that match. The caller's list is edited in place and then kept as the adapter's
            // list, so it is not copied.
            boolean removed = false;
            ListIterator<CrispAPIOperatorData> iterator = operators.listIterator();
            while (!removed && iterator.hasNext()) {
                if (iterator.next().getUserId().equals(selectedOperator)) {
                    iterator.remove();
                    removed = true;
                }
            }
        }

        // Sort and save
        Collections.sort(operators, CrispAPIOperatorData.getComparator());
        // This is sorted with the same comparator that the binary search in onOperatorAdded
        // depends on. That search assumes the list is already in this order.
        this.operators = operators;

        // Update view
        notifyDataSetChanged();
    }

    @Override
    public void onOperatorsError(CrispAPIOperatorsReason reason) {
    }

    /**
     * A match by indexOf (equals) is replaced at its current index. An unknown operator is
     * inserted in sorted order, unless it is the assignee, who is represented only by the none
     * row.
     */
    public synchronized void onOperatorAdded(CrispAPIOperatorData operator) {
        int index = operators.indexOf(operator);
        if (index > -1) {
            operators.set(index, operator);
            // Shifted by the "none" row offset to match the adapter position.
            notifyItemChanged(index + (selectedOperator != null ? 1 : 0));
        } else if (!operator.getUserId().equals(selectedOperator)) {
            int currentSize = operators.size();

            // Insert at sorted position (negative result encodes the insertion point)
            int binIndex = Collections.binarySearch(operators, operator, CrispAPIOperatorData.getComparator());
            // binarySearch returns -(insertionPoint) - 1 on a miss, so -3 becomes index 2. On a
            // comparator tie with another entry, the new operator goes in before the tied entry.
            int insertIndex = binIndex < 0 ? -(binIndex + 1) : Math.min(binIndex, currentSize);

            // Notifying at the exact adapter position lets RecyclerView animate a single insert
            // instead of rebinding everything.
            operators.add(insertIndex, operator);
            // Also shifted by the "none" row offset.
            notifyItemInserted(insertIndex + (selectedOperator != null ? 1 : 0));
        }
    }

    /**
     * Updates take the add path: an operator already present is replaced, and a missing one is
     * inserted in sorted order.
     */
    public void onOperatorUpdated(CrispAPIOperatorData operator) {
        onOperatorAdded(operator);
    }

    public interface OnItemClickListener {
        void onItemClick(String operatorId);
    }

    /**
     * Takes an adapter position. A null id tells the listener the none row was picked, meaning no
     * assignee.
     */
    void onItemClick(int position) {
        OnItemClickListener listener = this.listener.get();
        if (listener != null) {
            if (selectedOperator != null && position == 0) {
                listener.onItemClick(null);
            } else {
                listener.onItemClick(operators.get(position - (selectedOperator != null ? 1 : 0)).getUserId());
            }
        }
    }

    public abstract static class AbstractViewHolder extends RecyclerView.ViewHolder {
        protected final FrameLayout avatar;
        protected final AppCompatImageView avatarAvailability;
        protected final ShimmerFrameLayout avatarShimmer;
        protected final AppCompatImageView avatarImg;
        protected final MaterialTextView name;
        /**
         * Created on the first operator bind and reused for every later bind of this holder.
         */
        protected AssignedAvatarTarget avatarLoader;

        public AbstractViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            avatarAvailability = itemView.findViewById(R.id.avatar_availability);
            avatarShimmer = itemView.findViewById(R.id.avatar_shimmer);
            avatarImg = itemView.findViewById(R.id.avatar_img);
            name = itemView.findViewById(R.id.name);
        }
    }

    public static final class NoneViewHolder extends AbstractViewHolder {
        public NoneViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        void update(ProfileAssignAdapter adapter, int position) {
            avatar.setVisibility(View.GONE);
            name.setText(R.string.people_profile_bottomsheet_assign_none);
            // Capturing the bind position is enough here, because the none row exists only at
            // position 0.
            itemView.setOnClickListener(v -> adapter.onItemClick(position));
        }
    }

    public static final class OperatorViewHolder extends AbstractViewHolder {
        public OperatorViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        void update(CrispAPIOperatorData operator, RequestManager glideManager, ProfileAssignAdapter adapter, int position) {
            if (this.avatarLoader == null) {
                this.avatarLoader = new AssignedAvatarTarget(avatarImg, avatarShimmer, glideManager);
            }
            // Clears any pending load into the reused target before showing the placeholder. This
            // stops a recycled holder from receiving the previous operator's avatar.
            glideManager.clear(this.avatarLoader);
            this.avatarLoader.loadPlaceholder();
            glideManager.load(ImageUtils.urlFor(ImageUtils.Type.OPERATOR, operator.getUserId(), operator.getAvatar(), AssignedAvatarTarget.RESOURCE_SIZE)).circleCrop().into(this.avatarLoader);
            avatarAvailability.setVisibility(operator.isOnline() ? View.VISIBLE : View.GONE);
            avatar.setVisibility(View.VISIBLE);
            name.setText(operator.getNickname());
            // The position is read at click time, so rows shifted by a later insert report their
            // current position.
            itemView.setOnClickListener(v -> {
                // NO_POSITION means the holder is no longer tied to an adapter item, for example
                // during removal, so the click is ignored.
                int current = getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    adapter.onItemClick(current);
                }
            });
        }
    }

}
