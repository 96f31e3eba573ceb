/*
 * Gives bottom-sheet dialog fragments a shared onCreateDialog that colors the window's navigation
 * bar like the Material 3 modal bottom sheet. That color is the sheet style's background tint with
 * the elevation overlay for the style's elevation applied on top.
 */
package im.crisp.client.internal.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.elevation.ElevationOverlayProvider;

/**
 * Shared methods for {@link BottomSheetDialogFragment} instances.
 */
public abstract class AbstractBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        Context context = getContext();

        // Match the navigation bar color to the bottom sheet background
        int[] bottomSheetDialogTheme = new int[]{R.attr.backgroundTint, android.R.attr.elevation};

        // Attributes come back in the order of the array, so index 0 is backgroundTint and index 1
        // is elevation; either one falls back to 0 if the style does not define it.
        TypedArray arr = context.obtainStyledAttributes(R.style.Widget_Material3_BottomSheet_Modal, bottomSheetDialogTheme);
        int backgroundTint = arr.getColor(0, 0);
        float elevation = arr.getDimension(1, 0);

        ElevationOverlayProvider provider = new ElevationOverlayProvider(context);
        // Applies the theme's elevation overlay for that elevation to the tint, so the bar matches
        // an elevated sheet rather than the flat tint.
        int backgroundColor = provider.compositeOverlay(backgroundTint, elevation);

        dialog.getWindow().setNavigationBarColor(backgroundColor);

        return dialog;
    }
}
