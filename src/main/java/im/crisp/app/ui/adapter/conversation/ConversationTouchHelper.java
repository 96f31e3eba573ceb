/*
 * Turns each row of the conversation list into a swipe target that can be swiped horizontally but
 * not dragged. Swiping toward the start asks for confirmation in a dialog and then removes the
 * conversation through CrispStore. Swiping toward the end marks the conversation as resolved.
 * While a row is being swiped, a nested decorator paints a coloured strip and an action icon in
 * the space the row uncovers. The decorator reads the layout direction so that each colour and
 * icon stays tied to the same action in both right-to-left and left-to-right layouts.
 */
package im.crisp.app.ui.adapter.conversation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.fragments.dialog.OnAlertDialogShownListener;
import im.crisp.common.utils.EnvironmentUtils;

import java.lang.ref.WeakReference;

public final class ConversationTouchHelper extends ItemTouchHelper {

    /**
     * The RecyclerView must already have a ConversationsAdapter set, because the callback captures
     * and casts the adapter once when it is built.
     */
    public ConversationTouchHelper(@NonNull RecyclerView recycler, @NonNull OnAlertDialogShownListener onAlertDialogShownListener) {
        super(Callback.newInstance(recycler, onAlertDialogShownListener));
    }

    /**
     * Supplies the swipe rules, reacts to finished swipes and adds the custom drawing to the base
     * ItemTouchHelper drawing.
     */
    private static final class Callback extends ItemTouchHelper.SimpleCallback {
        private final RecyclerView recycler;
        private final ConversationsAdapter adapter;
        /**
         * The dialog listener is held weakly, so this helper does not keep it alive; once it is
         * collected, a start swipe shows no dialog.
         */
        private final WeakReference<OnAlertDialogShownListener> listener;

        private Callback(int dragDirs, int swipeDirs, @NonNull RecyclerView recycler,
                         @NonNull OnAlertDialogShownListener onAlertDialogShownListener) {
            super(dragDirs, swipeDirs);
            this.recycler = recycler;
            // The adapter is fetched only once, so an adapter set or swapped later is not seen,
            // and a different adapter type fails this cast.
            this.adapter = (ConversationsAdapter) recycler.getAdapter();
            this.listener = new WeakReference<>(onAlertDialogShownListener);
        }

        @NonNull
        private static ConversationTouchHelper.Callback newInstance(@NonNull RecyclerView recycler,
                                                                    @NonNull OnAlertDialogShownListener onAlertDialogShownListener) {
            // Drag flags of 0 turn off reordering, and START | END allows swiping both ways
            // relative to the layout direction.
            return new ConversationTouchHelper.Callback(0, START | END, recycler, onAlertDialogShownListener);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Rows are never moved, because drag was turned off in newInstance.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int swipeDirs) {
            int adapterPosition = viewHolder.getAdapterPosition();
            CrispAPIConversationData conversation = adapter.getItem(adapterPosition);
            // If the position has no conversation, the swipe is ignored.
            if (conversation == null) {
                return;
            }
            switch (swipeDirs) {
                case START:
                    // The dialog is built only while the listener is still alive; the row is
                    // restored below in either case.
                    OnAlertDialogShownListener listener = this.listener.get();
                    if (listener != null) {
                        listener.onAlertDialogShown(new MaterialAlertDialogBuilder(recycler.getContext())
                                .setTitle(R.string.conversation_remove_dialog_title)
                                .setMessage(R.string.conversation_remove_dialog_message)
                                .setNegativeButton(R.string.conversation_remove_dialog_negative_button, null)
                                .setPositiveButton(R.string.conversation_remove_dialog_positive_button, (dialog, which) -> {
                                    // Removal happens only on the positive button; dismissing the
                                    // dialog or choosing the negative button leaves the
                                    // conversation in place.
                                    CrispStore.getInstance().removeConversation(conversation);
                                })
                                .show());
                    }
                    // A finished swipe leaves the row off screen, so notifying a change rebinds it
                    // and slides it back while the dialog decides its fate.
                    adapter.notifyItemChanged(adapterPosition);
                    break;
                case END:
                    // An unresolved conversation is handed to the store to become RESOLVED, and
                    // this branch does not rebind the row.
                    if (conversation.getState() != CrispAPIConversationData.State.RESOLVED) {
                        CrispStore.getInstance().updateConversationState(conversation, CrispAPIConversationData.State.RESOLVED);
                    } else {
                        // The conversation is already resolved, so nothing changes and the row is
                        // simply rebound to return to place.
                        adapter.notifyItemChanged(adapterPosition);
                    }
                    break;
            }
        }

        @Override
        public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                boolean isCurrentlyActive) {

            // The background and icon are painted before the base implementation applies the row's
            // translation, so they appear in the gap the row leaves behind.
            new RecyclerViewSwipeDecorator(canvas, recyclerView, viewHolder, dX, actionState).decorate();
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        /**
         * A new decorator is built for every drawn frame, and it holds the canvas, row and offset
         * for that single frame.
         */
        private static final class RecyclerViewSwipeDecorator {

            private final int swipeLeftBackgroundColor;
            private final int swipeRightBackgroundColor;
            private final int swipeLeftActionIconId;
            private final int swipeRightActionIconId;
            private int iconHorizontalMargin;
            private Canvas canvas;
            private RecyclerView recyclerView;
            private RecyclerView.ViewHolder viewHolder;
            private float dX;
            private int actionState;

            /**
             * Colours and icons are assigned by physical side, so in right-to-left layouts the two
             * sides are swapped. For example, a start swipe moves right in right-to-left layouts
             * (dX > 0) and still shows the delete colour and icon.
             */
            private RecyclerViewSwipeDecorator(@NonNull Context context) {
                if (EnvironmentUtils.isRtl(context)) {
                    this.swipeLeftBackgroundColor = ContextCompat.getColor(context, R.color.state_resolved);
                    this.swipeRightBackgroundColor = ContextCompat.getColor(context, R.color.state_deleted);
                    this.swipeLeftActionIconId = R.drawable.conversation_swipe_action_resolve;
                    this.swipeRightActionIconId = R.drawable.conversation_swipe_action_delete;
                } else {
                    this.swipeLeftBackgroundColor = ContextCompat.getColor(context, R.color.state_deleted);
                    this.swipeRightBackgroundColor = ContextCompat.getColor(context, R.color.state_resolved);
                    this.swipeLeftActionIconId = R.drawable.conversation_swipe_action_delete;
                    this.swipeRightActionIconId = R.drawable.conversation_swipe_action_resolve;
                }
            }

            public RecyclerViewSwipeDecorator(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView,
                                              @NonNull RecyclerView.ViewHolder viewHolder, float dX, int actionState) {
                this(recyclerView.getContext());
                this.canvas = canvas;
                this.recyclerView = recyclerView;
                this.viewHolder = viewHolder;
                this.dX = dX;
                this.actionState = actionState;
                // Converts 16dp to pixels for the current screen; at a density of 2 this gives
                // 32px.
                this.iconHorizontalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        16, recyclerView.getContext().getResources().getDisplayMetrics());
            }

            /**
             * dX is the row's horizontal offset: a positive value means the row moved right and
             * uncovered its left edge, and a negative value means it moved left and uncovered its
             * right edge.
             */
            private void decorate() {
                try {
                    // Only swipe drawing is decorated; other action states paint nothing extra.
                    if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
                        return;
                    }

                    if (dX > 0) {
                        // Drawing is clipped to the uncovered strip, from the left edge to left +
                        // dX, so the icon cannot spill past the coloured area.
                        canvas.clipRect(viewHolder.itemView.getLeft(), viewHolder.itemView.getTop(), viewHolder.itemView.getLeft() + (int) dX, viewHolder.itemView.getBottom());
                        ColorDrawable swipeRightBackground = new ColorDrawable(swipeRightBackgroundColor);
                        swipeRightBackground.setBounds(viewHolder.itemView.getLeft(), viewHolder.itemView.getTop(), viewHolder.itemView.getLeft() + (int) dX, viewHolder.itemView.getBottom());
                        swipeRightBackground.draw(canvas);
                        // The icon appears only after the row has moved past the margin; with a
                        // 32px margin, no icon is drawn at dX = 20.
                        if (dX > iconHorizontalMargin) {
                            Drawable swipeRightActionIcon = ContextCompat.getDrawable(recyclerView.getContext(), swipeRightActionIconId);
                            if (swipeRightActionIcon != null) {
                                int halfIntrinsicIconHeight = swipeRightActionIcon.getIntrinsicHeight() / 2;
                                // Centres the icon vertically. For a row from 100 to 180 with a
                                // 24px icon, this gives top = 100 + (40 - 12) = 128, so the icon
                                // spans 128 to 152.
                                int top = viewHolder.itemView.getTop() + ((viewHolder.itemView.getBottom() - viewHolder.itemView.getTop()) / 2 - halfIntrinsicIconHeight);
                                // The icon is placed one margin in from the row's left edge at its
                                // intrinsic size.
                                swipeRightActionIcon.setBounds(viewHolder.itemView.getLeft() + iconHorizontalMargin, top, viewHolder.itemView.getLeft() + iconHorizontalMargin + swipeRightActionIcon.getIntrinsicWidth(), top + swipeRightActionIcon.getIntrinsicHeight());
                                swipeRightActionIcon.draw(canvas);
                            }
                        }
                    } else if (dX < 0) {
                        // Mirrors the right-swipe case: dX is negative here, so right + dX is
                        // where the uncovered strip begins.
                        canvas.clipRect(viewHolder.itemView.getRight() + (int) dX, viewHolder.itemView.getTop(), viewHolder.itemView.getRight(), viewHolder.itemView.getBottom());
                        ColorDrawable swipeLeftBackground = new ColorDrawable(swipeLeftBackgroundColor);
                        swipeLeftBackground.setBounds(viewHolder.itemView.getRight() + (int) dX, viewHolder.itemView.getTop(), viewHolder.itemView.getRight(), viewHolder.itemView.getBottom());
                        swipeLeftBackground.draw(canvas);
                        int end = viewHolder.itemView.getRight();
                        // The icon stays hidden until the row has moved left by more than the
                        // margin.
                        if (dX < -iconHorizontalMargin) {
                            Drawable swipeLeftActionIcon = ContextCompat.getDrawable(recyclerView.getContext(), swipeLeftActionIconId);
                            if (swipeLeftActionIcon != null) {
                                int halfIntrinsicIconHeight = swipeLeftActionIcon.getIntrinsicHeight() / 2;
                                int top = viewHolder.itemView.getTop() + ((viewHolder.itemView.getBottom() - viewHolder.itemView.getTop()) / 2 - halfIntrinsicIconHeight);
                                // The icon's right edge is placed one margin in from the row's
                                // right edge; with right = 1080 and a 32px margin, it ends at x =
                                // 1048.
                                swipeLeftActionIcon.setBounds(end - iconHorizontalMargin - 2 * halfIntrinsicIconHeight, top, end - iconHorizontalMargin, top + swipeLeftActionIcon.getIntrinsicHeight());
                                swipeLeftActionIcon.draw(canvas);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error while painting is logged and the frame is drawn without
                    // decoration, so the swipe still continues.
                    Log.e(this.getClass().getName(), e.getMessage());
                }
            }
        }
    }
}
