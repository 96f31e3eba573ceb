/*
 * Bottom sheet that lists a website's operators so the user can pick one to assign, with the
 * current assignee given to the list. The choice goes back to the parent fragment manager as a
 * fragment result under ASSIGN_REQUEST_CODE: a pick sends ASSIGNED_RESULT with the operator id,
 * and a close without a pick sends CANCELLED_RESULT once. While started it listens on the default
 * EventBus for operators being added or updated and forwards them to the adapter. The website id
 * and assignee survive recreation through saved instance state.
 */
package im.crisp.app.ui.fragments.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import im.crisp.app.R;
import im.crisp.app.network.bus.operator.OperatorAddedEvent;
import im.crisp.app.network.bus.operator.OperatorUpdatedEvent;
import im.crisp.app.ui.adapter.profile.ProfileAssignAdapter;
import im.crisp.app.ui.views.SkipLastDividerItemDecoration;
import im.crisp.app.utils.glide.GlideApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileAssignDialogFragment extends BottomSheetDialogFragment
        implements ProfileAssignAdapter.OnItemClickListener  {

    @NonNull
    public static final String ASSIGN_REQUEST_CODE
            = "im.crisp.app.ui.fragments.dialog.ProfileAssignDialogFragment.ASSIGN_REQUEST_CODE";
    @NonNull
    public static final String RESULT_EXTRA
            = "im.crisp.app.ui.fragments.dialog.ProfileAssignDialogFragment.RESULT_EXTRA";
    @NonNull
    public static final String OPERATOR_ID_EXTRA
            = "im.crisp.app.ui.fragments.dialog.ProfileAssignDialogFragment.OPERATOR_ID_EXTRA";
    private static final String STATE_WEBSITE_ID
            = "im.crisp.app.ui.fragments.dialog.ProfileAssignDialogFragment.STATE_WEBSITE_ID";
    private static final String STATE_ASSIGNED_OPERATOR
            = "im.crisp.app.ui.fragments.dialog.ProfileAssignDialogFragment.STATE_ASSIGNED_OPERATOR";
    /**
     * These match the values of Activity's RESULT_CANCELED and RESULT_OK.
     */
    public static final int CANCELLED_RESULT = 0;
    public static final int ASSIGNED_RESULT = -1;

    private String websiteID;
    private String assignedOperator;
    private ProfileAssignAdapter adapter;
    /**
     * True once a result has been sent, so onDismiss does not send a second, cancelling result
     * after a pick.
     */
    private boolean resultSet;

    /**
     * Used when the fragment manager recreates the sheet; the fields then come from saved state in
     * onCreate.
     */
    @Keep
    public ProfileAssignDialogFragment() {
        // Instantiated by fragment manager
    }

    /**
     * The values are kept only in fields, not in arguments, so onSaveInstanceState must store them
     * for recreation.
     */
    public ProfileAssignDialogFragment(
            @NonNull String websiteID,
            @Nullable String assignedOperator
    ) {
        this.websiteID = websiteID;
        this.assignedOperator = assignedOperator;
    }

    @Override
    public int getTheme() {
        return R.style.ThemeOverlay_Crisp_BottomSheetDialog_Modal;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            websiteID = savedInstanceState.getString(STATE_WEBSITE_ID);
            assignedOperator = savedInstanceState.getString(STATE_ASSIGNED_OPERATOR);
        }
        // Built after restoring state so the adapter gets the restored ids; with no saved state
        // they are the constructor's values.
        adapter = new ProfileAssignAdapter(
                websiteID, assignedOperator, GlideApp.with(this), this
        );
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View layout = inflater.inflate(R.layout.fragment_profile_assign, container, false);
        // Bind dialog content...
        RecyclerView recycler = layout.findViewById(R.id.recycler);
        // Dividers go between rows but not after the last one.
        recycler.addItemDecoration(new SkipLastDividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL, R.drawable.bottom_sheet_divider
        ));
        recycler.setAdapter(adapter);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so operator events reach the adapter only while
        // the sheet is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(STATE_WEBSITE_ID, websiteID);
        outState.putString(STATE_ASSIGNED_OPERATOR, assignedOperator);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared when the view is destroyed, so a recreated view starts with no result sent.
        resultSet = false;
    }

    @Override
    public void onItemClick(String operatorId) {
        Bundle result = new Bundle();
        result.putInt(RESULT_EXTRA, ASSIGNED_RESULT);
        result.putString(OPERATOR_ID_EXTRA, operatorId);
        // The result is set before dismiss so resultSet is already true when onDismiss runs.
        getParentFragmentManager().setFragmentResult(ASSIGN_REQUEST_CODE, result);
        resultSet = true;

        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached by any close without a pick, such as a swipe, back press or tap outside.
        if (!resultSet) {
            Bundle result = new Bundle();
            result.putInt(RESULT_EXTRA, CANCELLED_RESULT);
            getParentFragmentManager().setFragmentResult(ASSIGN_REQUEST_CODE, result);
            resultSet = true; // prevent further results
        }
    }

    /**
     * Delivered on the main thread so the adapter is only touched there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperatorUpdated(OperatorUpdatedEvent event) {
        adapter.onOperatorUpdated(event.getOperator());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperatorAdded(OperatorAddedEvent event) {
        adapter.onOperatorAdded(event.getOperator());
    }


}
