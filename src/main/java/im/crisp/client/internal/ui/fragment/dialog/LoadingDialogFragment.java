/*
 * Shows a non-cancelable dialog with a circular progress indicator tinted in the theme's regular
 * color.
 */
package im.crisp.client.internal.ui.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import im.crisp.client.R;
import im.crisp.client.internal.utils.Theme;

public final class LoadingDialogFragment extends DialogFragment {
    @NonNull
    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        //noinspection ConstantConditions
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.crisp_sdk_fragment_dialog_loading, container, false);
        
        CircularProgressIndicator progressBar = view.findViewById(R.id.crisp_sdk_progressBar);
        progressBar.setIndicatorColor(Theme.Color.getThemeColor().getRegular(requireContext()));
        
        // Back presses and outside taps will not close this dialog, so the code that shows it must
        // also dismiss it.
        setCancelable(false);
        
        return view;
    }
}
