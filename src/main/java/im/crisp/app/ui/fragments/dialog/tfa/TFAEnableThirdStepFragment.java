/*
 * Third setup step: collects a code from the TFAInput view and asks CrispStore to verify it
 * against the private key passed from step 2. On success it asks CrispStore to configure that key,
 * then hands control to the enclosing bottom sheet through onTokenConfigured. Verify and configure
 * run in sequence through their listener callbacks, and the verifying flag guards the whole chain
 * against a second submission. A submission can start from the button, from the input completing,
 * or from the keyboard done action, and each of these ends in verifyCode.
 */
package im.crisp.app.ui.fragments.dialog.tfa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import im.crisp.app.R;
import im.crisp.app.databinding.FragmentTfaEnableStep3Binding;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenConfigureReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenVerifyReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.activities.LifecycleActivity;
import im.crisp.app.ui.fragments.AbstractFragment;
import im.crisp.app.ui.views.tfa.TFAInput;
import im.crisp.app.utils.SnackbarUtils;

public final class TFAEnableThirdStepFragment extends AbstractFragment implements
    TFAInput.TFAInputListener {

    private FragmentTfaEnableStep3Binding binding;
    /**
     * Read from the navigation arguments on each view creation; fromBundle throws when the key is
     * absent.
     */
    private String privateKey;
    /**
     * True from the start of a verify request until verification fails or errors, or the configure
     * call returns.
     */
    private boolean verifying;

    @Override
    public View onCreateView(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup container,
        @Nullable final Bundle savedInstanceState) {
        binding = FragmentTfaEnableStep3Binding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final @NonNull View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        privateKey = TFAEnableThirdStepFragmentArgs.fromBundle(getArguments()).getPrivateKey();
        // On a fresh view, listeners are bound and focus is set here. On a restored view, binding
        // waits for onViewStateRestored, after the input has its restored text.
        if (savedInstanceState == null) {
            bindUIListeners();
            binding.input.requestFocusOnFirstDigit();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            bindUIListeners();
            // Manually update the button state once the input state is restored
            onTFAInputTextChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void bindUIListeners() {
        binding.input.setListener(this);
        binding.button.setOnClickListener(view -> verifyCode(binding.input.getTFACode()));
    }

    /* region TFAInputListener */

    @Override
    public void onTFAInputGainedFocus() {
        // Ignore event
    }

    @Override
    public void onTFAInputTextChanged() {
        // Keeps the button in step with the input, for example disabled while the code is still
        // partial.
        binding.button.setEnabled(binding.input.isValidTFAInput());
    }

    @Override
    public void onTFAInputCompleted(@NonNull String code) {
        // A completed code is submitted at once, without waiting for the button.
        binding.button.setEnabled(true);
        verifyCode(code);
    }

    @Override
    public void onTFAInputDoneClicked() {
        final boolean isValid = binding.input.isValidTFAInput();
        binding.button.setEnabled(isValid);
        if (isValid) {
            verifyCode(binding.input.getTFACode());
        }
    }

    /* endregion */

    private void showTFAErrorSnackbar() {
        // The cast expects the hosting activity to be a LifecycleActivity; a null activity skips
        // the snackbar.
        LifecycleActivity activity = (LifecycleActivity) getActivity();
        if (activity != null) {
            SnackbarUtils.showErrorSnackbar(
                activity,
                binding.input,
                getString(R.string.user_profile_dialog_2fa_enable_step3_error_2fa)
            );
        }
    }

    private void verifyCode(@NonNull final String code) {
        // Drops any submission made while a request is in flight, so a button tap and an
        // auto-complete cannot both trigger a verify.
        if (!verifying) {
            verifying = true;
            CrispStore
                .getInstance()
                .verifyToken(
                    privateKey,
                    code,
                    new CrispStore.UserTokenVerifyListener() {
                        @Override
                        public void onUserTokenVerified(boolean valid) {
                            if (valid) {
                                // The flag stays true through configure, so no new verify can
                                // start until configure returns.
                                configureToken();
                            } else {
                                verifying = false;
                                showTFAErrorSnackbar();
                            }
                        }

                        @Override
                        public void onUserTokenVerifyError(
                            @NonNull CrispAPIUserTokenVerifyReason reason) {
                            verifying = false;
                            showTFAErrorSnackbar();
                        }
                    }
                );
        }
    }

    private void configureToken() {
        CrispStore
            .getInstance()
            .configureToken(
                privateKey,
                new CrispStore.UserTokenConfigureListener() {
                    @Override
                    public void onUserTokenConfigured() {
                        verifying = false;
                        // Walks from this step to its NavHostFragment and then to that host's
                        // parent, the bottom sheet, which posts ENABLED_RESULT and closes. If
                        // either parent is missing, nothing is reported.
                        final NavHostFragment host = (NavHostFragment) getParentFragment();
                        if (host != null && host.getParentFragment() != null) {
                            ((TFAEnableBottomSheetDialogFragment) host.getParentFragment()).onTokenConfigured();
                        }
                    }

                    @Override
                    public void onUserTokenConfigureError(
                        @NonNull CrispAPIUserTokenConfigureReason reason) {
                        verifying = false;
                        showTFAErrorSnackbar();
                    }
                }
            );
    }
}
