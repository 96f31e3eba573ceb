/*
 * Hosts the two-factor setup as a modal bottom sheet around a nested navigation host of step
 * fragments, and posts a fragment result to the parent fragment manager under
 * ENABLE_TFA_REQUEST_CODE. The result's RESULT_EXTRA int is ENABLED_RESULT or CANCELLED_RESULT.
 * The last step calls onTokenConfigured to post the enabled result and close the sheet; any other
 * way of closing the sheet ends in onDismiss, which posts the cancelled result. These two paths
 * share the resultSet flag, so only the first result is sent. A destination listener on the nested
 * controller enables the header step views as the user advances.
 */
package im.crisp.app.ui.fragments.dialog.tfa;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import im.crisp.app.R;
import im.crisp.app.databinding.BottomsheetProfileTfaEnableBinding;

public final class TFAEnableBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /** Indicates that the TFA has been enabled. */
    public static final int ENABLED_RESULT = Activity.RESULT_OK;
    /** Indicates that the TFA setup has been cancelled. */
    public static final int CANCELLED_RESULT = Activity.RESULT_CANCELED;
    /** Defines the request code for the enable 2FA feature. */
    @NonNull
    public static final String ENABLE_TFA_REQUEST_CODE =
        "com.example.bottomsheetnavapp.TFABottomSheetDialogFragment.ENABLE_TFA_REQUEST_CODE";
    /** Defines the parameter key used to retrieve the result from the listener. */
    @NonNull
    public static final String RESULT_EXTRA =
        "im.crisp.app.ui.fragments.dialog.ProfileAssignDialogFragment.RESULT_EXTRA";

    private BottomsheetProfileTfaEnableBinding binding;

    /**
     * True once a result has been posted for this sheet. onDismiss checks it so that closing after
     * success does not overwrite ENABLED_RESULT with CANCELLED_RESULT.
     */
    private boolean resultSet = false;

    @Override
    public int getTheme() {
        return R.style.ThemeOverlay_Crisp_BottomSheetDialog_Modal;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Expansion runs in the show listener, when the dialog content, including the Material
        // sheet container, can be looked up by id.
        dialog.setOnShowListener(dialogInterface -> {
            final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            // Fully expand the bottom sheet
            final FrameLayout bottomSheet = bottomSheetDialog.findViewById(
                com.google.android.material.R.id.design_bottom_sheet
            );
            final BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup container,
        @Nullable final Bundle savedInstanceState) {
        binding = BottomsheetProfileTfaEnableBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final @NonNull View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindUIListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        // Cleared together with the binding so that a later view of this fragment starts with no
        // posted result.
        resultSet = false;
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Provide the result if the user dismisses the dialog by
        // swipe or another method other than a defined button
        if (!resultSet) {
            // Reached only when no button path has set a result, for example a swipe down or a
            // toolbar close during step 1 or 2.
            Bundle result = new Bundle();
            result.putInt(RESULT_EXTRA, TFAEnableBottomSheetDialogFragment.CANCELLED_RESULT);
            getParentFragmentManager().setFragmentResult(
                ENABLE_TFA_REQUEST_CODE,
                result
            );
            // Marks the result as sent, so a repeated onDismiss call posts nothing more.
            resultSet = true;
        }
    }

    private void bindUIListeners() {
        // Closing from the toolbar goes through onDismiss, so it reports CANCELLED_RESULT unless
        // onTokenConfigured has already run.
        binding.toolbar.setNavigationOnClickListener(view -> dismiss());
        final NavController navController =
            ((NavHostFragment) binding.navHost.getFragment()).getNavController();
        // Change the state of the header step view when current step has changed
        navController.addOnDestinationChangedListener((controller, destination, args) -> {
            if (destination.getId() == R.id.fragment_step2) {
                enableHeaderStepView(binding.headerStep2);
            }
            if (destination.getId() == R.id.fragment_step3) {
                enableHeaderStepView(binding.headerStep3);
            }
        });
    }

    /**
     * Sets the result of the Enable TFA bottom sheet dialog fragment when the token has been configured.
     */
    public void onTokenConfigured() {
        // Called by the third step once CrispStore reports that the token is configured.
        Bundle result = new Bundle();
        result.putInt(RESULT_EXTRA, TFAEnableBottomSheetDialogFragment.ENABLED_RESULT);
        getParentFragmentManager().setFragmentResult(
            TFAEnableBottomSheetDialogFragment.ENABLE_TFA_REQUEST_CODE,
            result
        );
        // Must be set before dismiss, because dismiss leads to onDismiss, which would otherwise
        // post CANCELLED_RESULT over this result.
        resultSet = true;
        dismiss();
    }

    private void enableHeaderStepView(final @NonNull ViewGroup headerStep) {
        // Enables each direct child of the header group, so the children's enabled state follows
        // the current step; nested children are not visited.
        for (int i = 0; i < headerStep.getChildCount(); i++) {
            headerStep.getChildAt(i).setEnabled(true);
        }
    }
}
