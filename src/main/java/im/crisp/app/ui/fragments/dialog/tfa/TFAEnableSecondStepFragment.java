/*
 * Second setup step: asks CrispStore for a new token through the UserTokenGenerateListener
 * callback, shows the returned private key with a copy button, and passes the key as a navigation
 * argument to step 3. The key lives in a field that is saved in the instance state, so a recreated
 * fragment shows the same key instead of requesting another. The next button is enabled only from
 * onUserTokenGenerated, which keeps step 3 from being opened without a key.
 */
package im.crisp.app.ui.fragments.dialog.tfa;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import im.crisp.app.R;
import im.crisp.app.databinding.FragmentTfaEnableStep2Binding;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenGenerateReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.fragments.AbstractFragment;
import im.crisp.app.utils.FragmentUtils;

public final class TFAEnableSecondStepFragment extends AbstractFragment
    implements CrispStore.UserTokenGenerateListener {

    private static final String STATE_PRIVATE_KEY =
        "im.crisp.app.ui.fragments.dialog.tfa.TFAEnableSecondStepFragment.STATE_PRIVATE_KEY";

    private FragmentTfaEnableStep2Binding binding;
    /**
     * Null until the generate callback delivers a key or a saved state restores one.
     */
    @Nullable
    private String privateKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            privateKey = savedInstanceState.getString(STATE_PRIVATE_KEY);
        }
    }

    @Override
    public View onCreateView(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup container,
        @Nullable final Bundle savedInstanceState) {
        binding = FragmentTfaEnableStep2Binding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final @NonNull View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindUIListeners();
        // A key restored in onCreate is replayed through the callback, so the UI matches a fresh
        // generation without a new request.
        if (privateKey != null) {
            onUserTokenGenerated(privateKey);
        } else {
            CrispStore.getInstance().generateToken(this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        // Saves null when no key has arrived yet, so restoration then falls back to generating a
        // new one.
        outState.putString(STATE_PRIVATE_KEY, privateKey);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void bindUIListeners() {
        binding.buttonCopy.setOnClickListener(view -> copyPrivateKeyToClipboard());
        binding.buttonNext.setOnClickListener(view -> pushStep3());
    }

    private void copyPrivateKeyToClipboard() {
        final Context context = getContext();
        // Does nothing before a key exists or when the fragment has no context.
        if (context != null && privateKey != null) {
            ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The key is used both as the clip label and as the clip text.
            ClipData clip = ClipData.newPlainText(privateKey, privateKey);
            clipboard.setPrimaryClip(clip);
            Toast
                .makeText(
                    context,
                    R.string.user_profile_dialog_2fa_enable_step2_toast_copy,
                    Toast.LENGTH_LONG
                )
                .show();
        }
    }

    private void pushStep3() {
        // privateKey is non-null here, as the next button is only enabled once a token is generated
        //noinspection ConstantConditions
        final NavDirections directions =
            TFAEnableSecondStepFragmentDirections.actionPushStep3(privateKey);
        NavHostFragment.findNavController(this).navigate(directions);
    }

    /* region UserTokenGenerateListener */

    @Override
    public void onUserTokenGenerated(@NonNull String privateKey) {
        this.privateKey = privateKey;
        // The generate callback can arrive after the view is gone. The key is still kept, so the
        // next onViewCreated shows it without a new request.
        if (!FragmentUtils.isViewDestroyed(this)) {
            binding.privateKey.setText(this.privateKey);
            binding.privateKey.setVisibility(View.VISIBLE);
            binding.buttonCopy.setVisibility(View.VISIBLE);
            // Enabling next only here is what lets pushStep3 rely on privateKey being non-null.
            binding.buttonNext.setEnabled(true);
        }
    }

    @Override
    public void onUserTokenError(@NonNull CrispAPIUserTokenGenerateReason reason) {
    }

    /* endregion */
}
