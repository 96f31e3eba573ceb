/*
 * Shows a dialog without a title bar that offers to open the pricing page: confirm opens that page
 * outside the app and dismisses, cancel only dismisses. Both constructors apply the same style,
 * and the buttons are looked up and wired each time the view is created.
 */
package im.crisp.app.ui.fragments.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;

import im.crisp.app.R;
import im.crisp.common.utils.IntentUtils;

public class PlansDialogFragment extends DialogFragment {

    /**
     * Opened by the confirm button through IntentUtils.
     */
    public static final String PRICING_URL = "https://crisp.im/pricing";

    private MaterialButton confirmButton;
    private MaterialButton cancelButton;

    public PlansDialogFragment() { init(); }

    public PlansDialogFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
        init();
    }

    /**
     * A theme of 0 keeps the default dialog theme, so only the title is removed.
     */
    private void init() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View layout = inflater.inflate(R.layout.dialog_plans, container, false);
        confirmButton = layout.findViewById(R.id.button_confirm);
        cancelButton = layout.findViewById(R.id.button_cancel);
        bindUIListeners();
        return layout;
    }

    private void bindUIListeners() {
        confirmButton.setOnClickListener(v -> {
            // Uses requireContext, so this only works while the fragment is attached; the dialog
            // is dismissed after the launch.
            IntentUtils.openExternalUrl(requireContext(), PRICING_URL);
            dismiss();
        });
        cancelButton.setOnClickListener(v -> dismiss());
    }

}
