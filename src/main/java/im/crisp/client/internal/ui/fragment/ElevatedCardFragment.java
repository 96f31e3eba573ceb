/*
 * Base for card-style child screens. It sets enter and exit transitions and inflates a shared card
 * layout whose ViewStub is filled with the subclass's content layout. Both the system back action
 * and taps on the overlay go to the subclass's onBackPressed. The back callback is added to the
 * activity dispatcher, bound to this fragment's lifecycle, in onCreate and removed in onDestroy.
 */
package im.crisp.client.internal.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionInflater;

import im.crisp.client.R;

abstract class ElevatedCardFragment extends Fragment {

    protected ViewStub content;
    private ViewGroup overlay;

    /**
     * Enabled from construction, so while this fragment is started it receives back presses ahead
     * of callbacks added earlier.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            ElevatedCardFragment.this.onBackPressed();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransitionInflater transitionInflater = TransitionInflater.from(requireContext());
        setEnterTransition(transitionInflater.inflateTransition(R.transition.crisp_sdk_elevated_card_enter));
        setExitTransition(transitionInflater.inflateTransition(R.transition.crisp_sdk_elevated_card_exit));

        OnBackPressedDispatcher onBackPressedDispatcher = requireActivity().getOnBackPressedDispatcher();
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback);
    }

    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState
    ) {
        View layout = inflater.inflate(R.layout.crisp_sdk_fragment_card_elevated, container, false);
        overlay = layout.findViewById(R.id.crisp_sdk_card_overlay);

        content = layout.findViewById(R.id.crisp_sdk_card_content);
        // setLayoutResource must run before inflate, which replaces the stub with the subclass
        // layout.
        content.setLayoutResource(getContentLayoutRes());
        content.inflate();

        return layout;
    }

    @Override
    public void onDestroy() {
        onBackPressedCallback.remove();
        super.onDestroy();
    }

    protected abstract int getContentLayoutRes();

    protected abstract void onBackPressed();

    /**
     * Needs overlay, so it must run after onCreateView. A tap on the overlay then acts like back.
     */
    protected void bindUIListeners() {
        overlay.setOnClickListener(v -> onBackPressed());
    }

}
