/*
 * First setup step: shows a description with clickable links and a button that moves the nested
 * navigation controller to step 2.
 */
package im.crisp.app.ui.fragments.dialog.tfa;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import im.crisp.app.R;
import im.crisp.app.databinding.FragmentTfaEnableStep1Binding;
import im.crisp.app.ui.fragments.AbstractFragment;
import im.crisp.common.utils.TextViewUtils;

public final class TFAEnableFirstStepFragment extends AbstractFragment {

    private FragmentTfaEnableStep1Binding binding;

    @Override
    public View onCreateView(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup container,
        @Nullable final Bundle savedInstanceState) {
        binding = FragmentTfaEnableStep1Binding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final @NonNull View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // LinkMovementMethod makes the URL spans in the description respond to taps; without it,
        // links render but do nothing.
        binding.description.setMovementMethod(LinkMovementMethod.getInstance());
        TextViewUtils.protectURLSpans(binding.description);
        bindUIListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the binding does not hold the destroyed view hierarchy while the fragment
        // stays on the back stack.
        binding = null;
    }

    private void bindUIListeners() {
        // Navigates by raw action id; the same action is also exposed as
        // TFAEnableFirstStepFragmentDirections.actionPushStep2.
        binding.button.setOnClickListener(
            view -> NavHostFragment.findNavController(this).navigate(
                R.id.action_push_step2
            )
        );
    }
}
