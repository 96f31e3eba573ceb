/*
 * Shows a bottom sheet listing websites to switch to, plus a list of actions that depends on a
 * stealth flag, and reports the outcome to the parent under WEBSITES_CHECKED_REQUEST_CODE. The
 * caller pushes data through setWebsites and setStealth, which update the adapters at once when
 * the fragment is started and are otherwise applied when onCreateView builds the view. Choosing a
 * website does not answer directly: the sheet asks CrispStore to select it and waits for
 * onWebsiteSelected or onWebsiteSelectionError. Choosing an action posts ACTION_SELECTED_RESULT
 * immediately, and a dismissal without either posts CANCELLED_RESULT.
 */
package im.crisp.app.ui.fragments.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.snackbar.Snackbar;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.adapter.websites.WebsitesActionAdapter;
import im.crisp.app.ui.adapter.websites.WebsitesWebsiteAdapter;
import im.crisp.app.utils.glide.GlideApp;

import java.util.List;

public class WebsitesDialogFragment extends AbstractBottomSheetDialogFragment implements
        CrispStore.SelectedWebsiteListener,
        WebsitesWebsiteAdapter.OnItemClickListener,
        WebsitesActionAdapter.OnItemClickListener {
    public static final String WEBSITES_CHECKED_REQUEST_CODE
            = "im.crisp.app.ui.fragments.dialog.WebsitesDialogFragment.WEBSITES_CHECKED_REQUEST_CODE";
    public static final String RESULT_EXTRA
            = "im.crisp.app.ui.fragments.dialog.WebsitesDialogFragment.RESULT_EXTRA";
    public static final String ACTION_EXTRA
            = "im.crisp.app.ui.fragments.dialog.WebsitesDialogFragment.ACTION_EXTRA";
    public static final String VALUE_EXTRA
            = "im.crisp.app.ui.fragments.dialog.WebsitesDialogFragment.VALUE_EXTRA";
    public static final String WEBSITE_EXTRA
            = "im.crisp.app.ui.fragments.dialog.WebsitesDialogFragment.WEBSITE_EXTRA";
    public static final int WEBSITE_SELECTED_RESULT = Activity.RESULT_OK;
    public static final int CANCELLED_RESULT = Activity.RESULT_CANCELED;
    /**
     * -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the parent can tell an action
     * from a website choice or a cancel by RESULT_EXTRA alone.
     */
    public static final int ACTION_SELECTED_RESULT = -2;
    private static final String STATE_STEALTH
            = "im.crisp.app.ui.fragments.dialog.WebsitesDialogFragment.STATE_STEALTH";
    private CoordinatorLayout containerView;
    private WebsitesWebsiteAdapter websitesAdapter;
    private LinearLayoutCompat actionsContainerView;
    private WebsitesActionAdapter actionsAdapter;
    private RequestManager glideManager;
    private List<CrispAPIWebsiteData> websites;
    /**
     * Boxed so that null means no stealth value has been provided yet; updateStealthUI, which
     * reveals the actions container, runs only once a value is known.
     */
    private Boolean isStealth;
    private boolean resultSet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            // Only the stealth flag is restored; the website list is not saved, so after
            // recreation it stays empty until setWebsites is called again.
            isStealth = savedInstanceState.getBoolean(STATE_STEALTH);
        }
        // Created once per fragment and tied to its lifecycle, then handed to each new website
        // adapter in onCreateView.
        glideManager = GlideApp.with(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_websites,
                container, false);
        containerView = root.findViewById(R.id.container_websites_actions);
        websitesAdapter = new WebsitesWebsiteAdapter(glideManager, this);
        final RecyclerView websitesRecyclerView = root.findViewById(R.id.recycler_websites);
        websitesRecyclerView.setAdapter(websitesAdapter);
        actionsContainerView = root.findViewById(R.id.container_actions);
        actionsAdapter = new WebsitesActionAdapter(this);
        final RecyclerView actionsRecyclerView = root.findViewById(R.id.recycler_actions);
        actionsRecyclerView.setAdapter(actionsAdapter);
        if (null != websites) {
            updateWebsitesUI(websites);
        }
        if (null != isStealth) {
            updateStealthUI(isStealth);
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // A stealth flag that was never set is saved as false.
        outState.putBoolean(STATE_STEALTH, null != isStealth ? isStealth : false);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resultSet = false;
    }

    public final void setWebsites(@NonNull final List<CrispAPIWebsiteData> websites) {
        this.websites = websites;
        // Before the fragment is started the list is only kept, and onCreateView draws it later.
        if (isStarted()) {
            updateWebsitesUI(this.websites);
        }
    }

    private void updateWebsitesUI(@NonNull List<CrispAPIWebsiteData> websites) {
        websitesAdapter.setWebsites(websites);
    }

    public final void setStealth(boolean stealth) {
        this.isStealth = stealth;
        if (isStarted()) {
            updateStealthUI(this.isStealth);
        }
    }

    private void updateStealthUI(boolean stealth) {
        actionsAdapter.setStealth(stealth);
        actionsContainerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(@NonNull CrispAPIWebsiteData website) {
        final CrispStore store = CrispStore.getInstance();
        // Passing this as listener makes the outcome arrive later through onWebsiteSelected or
        // onWebsiteSelectionError; the sheet stays open meanwhile.
        store.selectWebsite(website.getId(), this);
    }

    @Override
    public void onItemClick(@NonNull WebsitesActionAdapter.Action action, @Nullable Boolean value) {
        final Bundle result = new Bundle();
        result.putInt(RESULT_EXTRA, ACTION_SELECTED_RESULT);
        result.putSerializable(ACTION_EXTRA, action);
        // VALUE_EXTRA is present only for actions that carry a value, so receivers must check for
        // the key rather than rely on getBoolean's false default.
        if (null != value) {
            result.putBoolean(VALUE_EXTRA, value);
        }
        getParentFragmentManager().setFragmentResult(WEBSITES_CHECKED_REQUEST_CODE, result);
        resultSet = true;
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!resultSet) {
            final Bundle result = new Bundle();
            result.putInt(RESULT_EXTRA, CANCELLED_RESULT);
            getParentFragmentManager().setFragmentResult(WEBSITES_CHECKED_REQUEST_CODE, result);
            resultSet = true;
        }
    }

    @MainThread
    @Override
    public void onWebsiteSelected(@NonNull CrispAPIWebsiteData website) {
        // The result is posted only while started, so a selection finishing after the sheet
        // stopped posts nothing, and the later dismissal reports a cancel instead.
        if (isStarted()) {
            final Bundle result = new Bundle();
            result.putInt(RESULT_EXTRA, WEBSITE_SELECTED_RESULT);
            result.putParcelable(WEBSITE_EXTRA, website);
            getParentFragmentManager().setFragmentResult(WEBSITES_CHECKED_REQUEST_CODE, result);
            resultSet = true;
        }
        // When started but not resumed, the result is posted while the sheet stays open, and
        // resultSet keeps a later dismissal from also posting a cancel.
        if (isResumed()) {
            dismiss();
        }
    }

    @MainThread
    @Override
    public void onWebsiteSelectionError(@NonNull CrispAPIWebsitesReason error) {
        if (isStarted()) {
            // Anchored to the sheet's own coordinator container so the error shows inside the
            // sheet, which stays open for another choice.
            Snackbar.make(containerView, error.getLocalized(getContext()), Snackbar.LENGTH_LONG)
                    .show();
        }
    }
}
