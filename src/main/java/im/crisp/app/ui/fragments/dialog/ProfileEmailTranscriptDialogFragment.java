/*
 * Shows a bottom sheet asking whom a conversation transcript should be emailed to: the operator,
 * or the user, who is labelled with their nickname or a generic visitor label. Tapping either
 * choice posts a fragment result under EMAIL_TRANSCRIPT_REQUEST_CODE, carrying SELECTED_RESULT and
 * the matching request body under TO_ID_EXTRA, and then dismisses. Any other dismissal, including
 * the cancel button, posts CANCELLED_RESULT under the same key. The resultSet flag is shared
 * between the click path and onDismiss so the sheet never reports both outcomes for one view.
 */
package im.crisp.app.ui.fragments.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.body.CrispAPIConversationEmailTranscriptRequestBody;

public class ProfileEmailTranscriptDialogFragment extends BottomSheetDialogFragment {
    public static final String EMAIL_TRANSCRIPT_REQUEST_CODE
            = "im.crisp.app.ui.fragments.dialog.ProfileEmailTranscriptDialogFragment.EMAIL_TRANSCRIPT_REQUEST_CODE";
    public static final String RESULT_EXTRA
            = "im.crisp.app.ui.fragments.dialog.ProfileEmailTranscriptDialogFragment.RESULT_EXTRA";
    public static final String TO_ID_EXTRA
            = "im.crisp.app.ui.fragments.dialog.ProfileEmailTranscriptDialogFragment.TO_ID_EXTRA";
    public static final int SELECTED_RESULT = Activity.RESULT_OK;
    public static final int CANCELLED_RESULT = Activity.RESULT_CANCELED;
    private static final String STATE_USER_NICKNAME
            = "im.crisp.app.ui.fragments.dialog.ProfileEmailTranscriptDialogFragment.STATE_USER_NICKNAME";
    private MaterialTextView operatorTextView;
    private MaterialTextView userTextView;
    private MaterialTextView cancelTextView;

    private String userNickname;
    /**
     * True once a result has been posted for the current view; cleared in onDestroyView so a
     * recreated view can report again.
     */
    private boolean resultSet;

    public ProfileEmailTranscriptDialogFragment() {
        super();
    }

    /**
     * The framework rebuilds fragments with the no-argument constructor, so a nickname passed here
     * survives recreation only through onSaveInstanceState.
     */
    public ProfileEmailTranscriptDialogFragment(String userNickname) {
        super();
        this.userNickname = userNickname;
    }

    @Override
    public int getTheme() {
        return R.style.ThemeOverlay_Crisp_BottomSheetDialog_Modal;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here, before onCreateView runs, lets the user row show the saved nickname
        // after recreation.
        if (null != savedInstanceState) {
            this.userNickname = savedInstanceState.getString(STATE_USER_NICKNAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(
                R.layout.fragment_profile_email_transcript, container, false);
        operatorTextView = root.findViewById(R.id.operator);
        operatorTextView.setText(R.string.people_profile_email_transcript_bottomsheet_me_button);
        userTextView = root.findViewById(R.id.user);
        // A null nickname, whether never given or restored as null, shows the generic visitor
        // label instead.
        userTextView.setText(null != userNickname ? userNickname
                : getString(R.string.people_profile_email_transcript_bottomsheet_visitor_button));
        cancelTextView = root.findViewById(R.id.cancel);
        cancelTextView.setText(R.string.people_profile_email_transcript_bottomsheet_cancel_button);
        bindUIListeners();
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(STATE_USER_NICKNAME, userNickname);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resultSet = false;
    }

    private void bindUIListeners() {
        operatorTextView.setOnClickListener(v -> onItemClick(
                CrispAPIConversationEmailTranscriptRequestBody.operator()));
        userTextView.setOnClickListener(v -> onItemClick(
                CrispAPIConversationEmailTranscriptRequestBody.user()));
        cancelTextView.setOnClickListener(v -> dismiss());
    }

    private void onItemClick(CrispAPIConversationEmailTranscriptRequestBody body) {
        final Bundle result = new Bundle();
        result.putInt(RESULT_EXTRA, SELECTED_RESULT);
        result.putSerializable(TO_ID_EXTRA, body);
        // The flag is set before dismiss() so the onDismiss callback that follows sees a result
        // already posted and does not send a cancel under the same key.
        getParentFragmentManager().setFragmentResult(EMAIL_TRANSCRIPT_REQUEST_CODE, result);
        resultSet = true;
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached after the cancel button, a swipe or tap outside, and also after a selection;
        // only the cases without a selection post CANCELLED_RESULT.
        if (!resultSet) {
            final Bundle result = new Bundle();
            result.putInt(RESULT_EXTRA, CANCELLED_RESULT);
            getParentFragmentManager().setFragmentResult(EMAIL_TRANSCRIPT_REQUEST_CODE, result);
            resultSet = true;
        }
    }
}
