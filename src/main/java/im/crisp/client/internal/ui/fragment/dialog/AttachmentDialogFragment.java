/*
 * Presents an attachment chooser as a bottom sheet and reports the choice through the Fragment
 * Result API instead of a callback. Each of the three buttons publishes its own int under
 * RESULT_EXTRA and then dismisses the sheet. A cancel by back press or outside touch publishes
 * CANCELED_RESULT instead. A parent that registers a listener on the same FragmentManager with
 * ATTACHMENT_REQUEST_CODE therefore gets one answer per interaction.
 */
package im.crisp.client.internal.ui.fragment.dialog;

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

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import im.crisp.client.R;

/**
 * The result codes are derived from the Activity constants so they stay distinct: RESULT_OK is -1
 * and RESULT_CANCELED is 0, so camera is -1, photo is -2, file is -3 and cancel is 0. A receiver
 * can switch on the int alone.
 */
public final class AttachmentDialogFragment extends BottomSheetDialogFragment {

    /**
     * Key used for the fragment result
     */
    public static final String ATTACHMENT_REQUEST_CODE =
            "im.crisp.client.internal.ui.fragment.dialog.AttachmentDialogFragment.ATTACHMENT_REQUEST_CODE";

    /**
     * Key used for the retrieving attachment result
     */
    public static final String RESULT_EXTRA =
            "im.crisp.client.internal.ui.fragment.dialog.AttachmentDialogFragment.RESULT_EXTRA";

    /**
     * Result when no action is done
     */
    public static final int CANCELED_RESULT = Activity.RESULT_CANCELED;

    /**
     * Result when camera action is performed
     */
    public static final int CAMERA_RESULT = Activity.RESULT_OK;

    /**
     * Result when photo action is performed
     */
    public static final int PHOTO_RESULT = CAMERA_RESULT - 1;

    /**
     * Result when file attachment is performed
     */
    public static final int FILE_RESULT = CAMERA_RESULT - 2;

    /**
     * Return a new instance of {@link AttachmentDialogFragment}.
     *
     * @return Modal dialog fragment to pick an attachment.
     */
    @NonNull
    public static AttachmentDialogFragment newInstance() {
        return new AttachmentDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(d -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) d;
            FrameLayout bottomSheet = bottomSheetDialog
                    .findViewById(com.google.android.material.R.id.design_bottom_sheet);
            // On show, the sheet is forced to STATE_EXPANDED so all options appear at once rather
            // than at the collapsed peek height. The design_bottom_sheet container is looked up
            // from the dialog once it is showing.
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final @NonNull View view = inflater.inflate(
                R.layout.crisp_sdk_fragment_dialog_attachment, container, false);

        view.findViewById(R.id.crisp_sdk_button_attachment_camera)
                .setOnClickListener(
                        v -> {
                            // The result is published before dismiss. Dismissing is not a cancel,
                            // so onCancel does not overwrite this value with CANCELED_RESULT.
                            setResult(CAMERA_RESULT);
                            this.dismiss();
                        });

        view.findViewById(R.id.crisp_sdk_button_attachment_photo)
                .setOnClickListener(
                        v -> {
                            setResult(PHOTO_RESULT);
                            this.dismiss();
                        });

        view.findViewById(R.id.crisp_sdk_button_attachment_file)
                .setOnClickListener(
                        v -> {
                            setResult(FILE_RESULT);
                            this.dismiss();
                        });
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or a touch outside lands here, so the listener still receives an answer, 0,
        // when no option was picked.
        setResult(CANCELED_RESULT);
    }

    private void setResult(int result) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESULT_EXTRA, result);
        // A result set on the parent manager goes to a listener registered under the same key, or
        // is held until one registers. A newer result under that key replaces an undelivered one.
        getParentFragmentManager().setFragmentResult(ATTACHMENT_REQUEST_CODE, bundle);
    }
}
