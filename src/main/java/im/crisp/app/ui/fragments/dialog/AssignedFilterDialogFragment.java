/*
 * Shows a bottom sheet that lets the user filter conversations of one website by assignment,
 * either unassigned or a chosen operator, and reports the outcome to the parent fragment manager
 * as a fragment result under one request key. A click first checks the subscription flag. Without
 * a subscription it posts a subscription-required result and dismisses. With one, it asks the
 * store to select the filter and, when the store reports back the same choice, posts a filtered
 * result and dismisses. A dismissal that has posted nothing posts a cancelled result instead.
 * While started, the fragment listens on the event bus for operator changes and forwards them to
 * the adapter.
 */
package im.crisp.app.ui.fragments.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.network.bus.operator.OperatorAddedEvent;
import im.crisp.app.network.bus.operator.OperatorUpdatedEvent;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.adapter.assigned.AssignedFilterAdapter;
import im.crisp.app.utils.glide.GlideApp;
import im.crisp.client.internal.utils.BundleUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssignedFilterDialogFragment extends AbstractBottomSheetDialogFragment implements AssignedFilterAdapter.OnItemClickListener {
    /**
     * Keys for the result bundle: RESULT_EXTRA holds one of the three result codes below, and
     * UNASSIGNED_EXTRA or OPERATOR_ID_EXTRA holds the chosen filter when the code is
     * FILTERED_RESULT.
     */
    public static final String ASSIGNED_FILTER_REQUEST_CODE = "im.crisp.app.ui.fragments.dialog.AssignedFilterDialogFragment.ASSIGNED_FILTER_REQUEST_CODE";
    public static final String RESULT_EXTRA = "im.crisp.app.ui.fragments.dialog.WebsitesDialogFragment.RESULT_EXTRA";
    public static final String UNASSIGNED_EXTRA = "im.crisp.app.ui.fragments.dialog.AssignedFilterDialogFragment.UNASSIGNED_EXTRA";
    public static final String OPERATOR_ID_EXTRA = "im.crisp.app.ui.fragments.dialog.AssignedFilterDialogFragment.OPERATOR_ID_EXTRA";
    private static final String STATE_WEBSITE_ID = "im.crisp.app.ui.fragments.dialog.AssignedFilterDialogFragment.STATE_WEBSITE_ID";
    private static final String STATE_SUBSCRIBED = "im.crisp.app.ui.fragments.dialog.AssignedFilterDialogFragment.STATE_SUBSCRIBED";
    private static final String STATE_SELECTED_OPERATOR = "im.crisp.app.ui.fragments.dialog.AssignedFilterDialogFragment.STATE_SELECTED_OPERATOR";
    private static final String STATE_UNASSIGNED = "im.crisp.app.ui.fragments.dialog.AssignedFilterDialogFragment.STATE_UNASSIGNED";
    /**
     * Result codes stored under RESULT_EXTRA.
     */
    public static final int FILTERED_RESULT = -1;
    public static final int CANCELLED_RESULT = 0;
    public static final int SUBSCRIPTION_REQUIRED_RESULT = 1;
    private String websiteID;
    @Nullable
    private AssignedFilterAdapter adapter;
    private boolean subscribed;
    private CrispAPIOperatorData selectedOperator;
    private boolean unassigned;
    /**
     * Records whether a result has already been posted, so that onDismiss does not add a cancelled
     * result after a filtered or subscription-required one.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean resultSet;

    /**
     * Used when the system recreates the fragment; the fields are then restored from the saved
     * state in onCreate.
     */
    public AssignedFilterDialogFragment() {
    }

    public AssignedFilterDialogFragment(@NonNull String websiteID,
                                        boolean subscribed,
                                        @Nullable CrispAPIOperatorData selectedOperator,
                                        boolean unassigned) {
        this.websiteID = websiteID;
        this.subscribed = subscribed;
        this.selectedOperator = selectedOperator;
        this.unassigned = unassigned;
    }

    /**
     * Restores the fields before building the adapter, because the adapter is created from
     * websiteID, selectedOperator and unassigned.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            websiteID = savedInstanceState.getString(STATE_WEBSITE_ID);
            subscribed = savedInstanceState.getBoolean(STATE_SUBSCRIBED);
            selectedOperator = BundleUtils.getSerializable(savedInstanceState,
                                                           STATE_SELECTED_OPERATOR,
                                                           CrispAPIOperatorData.class);
            unassigned = savedInstanceState.getBoolean(STATE_UNASSIGNED);
        }
        adapter = new AssignedFilterAdapter(requireContext(),
                                            websiteID,
                                            selectedOperator,
                                            unassigned,
                                            GlideApp.with(this),
                                            this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView =
                (RecyclerView) inflater.inflate(R.layout.fragment_filter_assigned, container, false);
        // This layout manager never scrolls vertically, so the list itself cannot scroll up or
        // down.
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Registration runs after the superclass marks the fragment as started, and it is undone in
     * onStop, so operator events only reach the adapter between start and stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Saves the four fields that the constructor set, so that onCreate can rebuild the same
     * adapter after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(STATE_WEBSITE_ID, websiteID);
        outState.putBoolean(STATE_SUBSCRIBED, subscribed);
        outState.putSerializable(STATE_SELECTED_OPERATOR, selectedOperator);
        outState.putBoolean(STATE_UNASSIGNED, unassigned);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clears the posted-result flag when the view goes away, so a later dismissal is again treated
     * as not yet answered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resultSet = false;
    }

    @Override
    public void onItemClick(final boolean unassigned) {
        if (unassigned && !subscribed) {
            setSubscriptionRequiredResult();
        } else {
            CrispStore.getInstance().selectFilter(websiteID,
                                                  unassigned,
                                                  new CrispStore.AssignedFilterListener() {
                                                      @Override
                                                      public void onFilterSelected(boolean selected) {
                                                          // Acts only when the store reports the same choice
                                                          // that was clicked; for example, a click on
                                                          // unassigned (true) answered with true posts a
                                                          // result, while an answer of false is ignored.
                                                          if (selected == unassigned) {
                                                              // The result is posted only while started, and the
                                                              // sheet is dismissed only while resumed. If the
                                                              // answer arrives after the sheet has stopped,
                                                              // nothing is posted here, and a later dismissal
                                                              // posts the cancelled result.
                                                              if (isStarted()) {
                                                                  Bundle result = new Bundle();
                                                                  result.putInt(RESULT_EXTRA,
                                                                                FILTERED_RESULT);
                                                                  result.putBoolean(UNASSIGNED_EXTRA,
                                                                                    unassigned);
                                                                  getParentFragmentManager().setFragmentResult(
                                                                          ASSIGNED_FILTER_REQUEST_CODE,
                                                                          result);
                                                                  resultSet = true;
                                                              }
                                                              if (isResumed()) {
                                                                  dismiss();
                                                              }
                                                          }
                                                      }

                                                      @Override
                                                      public void onFilterSelected(@NonNull CrispAPIOperatorData operator) {
                                                      }
                                                  });
        }
    }

    @Override
    public void onItemClick(@NonNull String operatorUserId) {
        if (!subscribed) {
            setSubscriptionRequiredResult();
        } else {
            CrispStore.getInstance().selectFilter(websiteID, operatorUserId,
                                                  new CrispStore.AssignedFilterListener() {
                                                      @Override
                                                      public void onFilterSelected(boolean selected) {
                                                      }

                                                      @Override
                                                      public void onFilterSelected(@NonNull CrispAPIOperatorData operator) {
                                                          // Reacts only when the store confirms the same
                                                          // operator user id that was clicked, and returns the
                                                          // full operator object in the result.
                                                          if (operatorUserId.equals(operator.getUserId())) {
                                                              if (isStarted()) {
                                                                  Bundle result = new Bundle();
                                                                  result.putInt(RESULT_EXTRA,
                                                                                FILTERED_RESULT);
                                                                  result.putSerializable(
                                                                          OPERATOR_ID_EXTRA,
                                                                          operator);
                                                                  getParentFragmentManager().setFragmentResult(
                                                                          ASSIGNED_FILTER_REQUEST_CODE,
                                                                          result);
                                                                  resultSet = true;
                                                              }
                                                              if (isResumed()) {
                                                                  dismiss();
                                                              }
                                                          }
                                                      }
                                                  });
        }
    }

    /**
     * Marks the result as set before dismissing, so that onDismiss does not overwrite it with a
     * cancelled result.
     */
    private void setSubscriptionRequiredResult() {
        Bundle result = new Bundle();
        result.putInt(RESULT_EXTRA, SUBSCRIPTION_REQUIRED_RESULT);
        getParentFragmentManager().setFragmentResult(ASSIGNED_FILTER_REQUEST_CODE,
                                                     result);
        resultSet = true;
        dismiss();
    }

    /**
     * Makes sure the parent always gets an answer: a dismissal after no filter or subscription
     * result posts CANCELLED_RESULT.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!resultSet) {
            Bundle result = new Bundle();
            result.putInt(RESULT_EXTRA, CANCELLED_RESULT);
            getParentFragmentManager().setFragmentResult(ASSIGNED_FILTER_REQUEST_CODE, result);
            resultSet = true;
        }
    }

    /**
     * Event bus callbacks on the main thread, forwarding operator changes to the adapter while the
     * sheet is started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperatorUpdated(@NonNull OperatorUpdatedEvent event) {
        adapter.onOperatorUpdated(event.getOperator());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperatorAdded(@NonNull OperatorAddedEvent event) {
        adapter.onOperatorAdded(event.getOperator());
    }
}
