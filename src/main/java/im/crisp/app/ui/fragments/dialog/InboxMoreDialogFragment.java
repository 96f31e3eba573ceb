/*
 * Bottom sheet listing inbox actions, reporting the outcome to the parent fragment manager as a
 * fragment result under one request key, with an integer code in RESULT_EXTRA. The mark-all-read
 * and resolve-all items call the store for the saved website id and, on success, publish their
 * code and dismiss; the other two items only show a toast. The resultSet flag makes dismissal
 * publish CANCELLED_RESULT only when no action result went out, and it is reset when the view is
 * destroyed.
 */
package im.crisp.app.ui.fragments.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import im.crisp.app.R;
import im.crisp.app.network.serial.reason.CrispAPIBatchReadReason;
import im.crisp.app.network.serial.reason.CrispAPIBatchResolveReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.adapter.InboxMoreAdapter;

import java.util.List;

/**
 * The inbox more dialog.
 */
public class InboxMoreDialogFragment extends BottomSheetDialogFragment implements InboxMoreAdapter.OnItemClickListener {

    /**
     * Key the parent listens on; the bundle's RESULT_EXTRA holds one of the int codes below.
     */
    public static final String INBOX_MORE_REQUEST_CODE = "im.crisp.app.ui.fragments.dialog.InboxMoreDialogFragment.ACTION_REQUEST_CODE";
    public static final String RESULT_EXTRA = "im.crisp.app.ui.fragments.dialog.InboxMoreDialogFragment.RESULT_EXTRA";

    /**
     * The action codes double as the item ids that the adapter passes to onItemClick, so the
     * adapter must emit these exact values.
     */
    public static final int CANCELLED_RESULT = 0;
    public static final int CREATE_NEW_CONVERSATION_RESULT = -1;
    public static final int MARK_ALL_MESSAGES_AS_READ_RESULT = -2;
    public static final int RESOLVE_CONVERSATIONS_RESULT = -3;
    public static final int SEE_KEYBOARD_SHORTCUTS_RESULT = -4;
    private static final String STATE_WEBSITE_ID = "im.crisp.app.ui.fragments.dialog.InboxMoreDialogFragment.STATE_WEBSITE_ID";

    /**
     * Restored from saved state in onCreate when the fragment is recreated.
     */
    private String websiteID;

    /**
     * True once any result has been published for the current view.
     */
    private boolean resultSet;

    /**
     * Used by the framework on recreation; the website id then comes from saved state.
     */
    public InboxMoreDialogFragment() {
    }

    /**
     * The website id is kept only in a field, so onSaveInstanceState persists it for recreation.
     */
    public InboxMoreDialogFragment(String websiteId) {
        this.websiteID = websiteId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no bundle and the constructor value stays.
        if (savedInstanceState != null) {
            websiteID = savedInstanceState.getString(STATE_WEBSITE_ID);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_WEBSITE_ID, websiteID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout root must be the RecyclerView itself, or this cast throws.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_inbox_more, container, false);
        recyclerView.setAdapter(new InboxMoreAdapter(requireContext(), this));

        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a recreated view can publish a result again.
        resultSet = false;
    }

    @Override
    public void onItemClick(int itemId) {
        switch (itemId) {
            case CREATE_NEW_CONVERSATION_RESULT:
                // Shows a toast only: no result is published and the sheet stays open.
                Toast.makeText(requireContext(), "Create new conversation", Toast.LENGTH_LONG).show();
                break;

            case MARK_ALL_MESSAGES_AS_READ_RESULT:
                // The result comes back asynchronously and the sheet stays open meanwhile, so the
                // same item can be tapped again before it finishes.
                CrispStore.getInstance().markAllConversationsAsRead(websiteID, new CrispStore.BatchReadListener() {
                    @Override
                    public void onBatchRead(List<String> sessionIds) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putInt(RESULT_EXTRA, MARK_ALL_MESSAGES_AS_READ_RESULT);
                            getParentFragmentManager().setFragmentResult(INBOX_MORE_REQUEST_CODE, bundle);

                            resultSet = true;
                            // Dismissed only once the result was delivered. On error nothing is
                            // sent and the sheet stays open.
                            dismiss();
                        } catch (IllegalStateException e) {
                            // Not attached to a fragment manager anymore.
                        }
                    }

                    @Override
                    public void onBatchReadError(@NonNull CrispAPIBatchReadReason reason) {
                    }
                });
                break;

            case RESOLVE_CONVERSATIONS_RESULT:
                // Same flow as mark-as-read, publishing the resolve code instead.
                CrispStore.getInstance().resolveAllConversations(websiteID, new CrispStore.BatchResolveListener() {
                    @Override
                    public void onBatchResolved(List<String> sessionIds) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putInt(RESULT_EXTRA, RESOLVE_CONVERSATIONS_RESULT);
                            getParentFragmentManager().setFragmentResult(INBOX_MORE_REQUEST_CODE, bundle);

                            resultSet = true;
                            dismiss();
                        } catch (IllegalStateException e) {
                            // Not attached to a fragment manager anymore.
                        }
                    }

                    @Override
                    public void onBatchResolveError(@NonNull CrispAPIBatchResolveReason reason) {
                    }
                });
                break;

            case SEE_KEYBOARD_SHORTCUTS_RESULT:
                Toast.makeText(requireContext(), "See keyboards shortcuts", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Skipped when an action result was already sent; otherwise back, swipe or tapping outside
        // gives the parent code 0.
        if (!resultSet) {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt(RESULT_EXTRA, CANCELLED_RESULT);
                getParentFragmentManager().setFragmentResult(INBOX_MORE_REQUEST_CODE, bundle);

                // Set so a second dismissal does not publish another cancel.
                resultSet = true;
            } catch (IllegalStateException e) {
                // Not attached to a fragment manager anymore.
            }
        }
    }

}
