/*
 * Shows a Material alert dialog that collects a nickname and either an email address with an
 * optional subject or a phone number, then creates a conversation for one website. Each text
 * watcher recomputes whether confirm is enabled, and each field shows its error when it loses
 * focus. Confirm snapshots the form into a meta body and asks the store to create the
 * conversation; only after that succeeds does it send the meta update, and the outcome goes to the
 * listener. Any dismissal clears the listener, so later callbacks reach nobody. Picking phone
 * works only when the Twilio SMS plugin is in the subscription list; otherwise the picker returns
 * to email and the plans dialog is requested.
 */
package im.crisp.app.ui.fragments.dialog;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import im.crisp.app.R;
import im.crisp.app.network.serial.body.CrispAPIConversationMetaUpdateBody;
import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.reason.CrispAPIConversationCreateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationMetaUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.views.LoadingButton;
import im.crisp.app.utils.StringUtils;
import im.crisp.common.utils.KeyboardUtils;

import java.util.List;

/**
 * Not a Fragment subclass: it owns one AlertDialog built in the constructor and wires every view
 * listener there, so an instance is ready to show as soon as it is constructed.
 */
public class ConversationCreateDialogFragment {

    public interface ConversationCreateListener {

        void onConversationCreated(@NonNull String websiteId, @NonNull String sessionId);

        /**
         * The anchor passed is always the confirm button, and reason is either the creation reason
         * or the meta update reason, depending on which step failed.
         */
        void onConversationCreateError(@NonNull CrispAPIReason reason, @NonNull View anchor);

        /**
         * Requested when the phone segment is picked without the TWILIO_SMS plugin.
         */
        void showPlansDialog();

    }

    private final String websiteId;
    /**
     * Checked only for TWILIO_SMS, when the phone segment is picked.
     */
    private final List<CrispAPIPluginSubscriptionData.Plugin> plugins;
    /**
     * Not final because clearListener nulls it on dismiss; every callback checks it for null
     * first.
     */
    private ConversationCreateListener listener;
    /**
     * Starts as EMAIL; updateConfirmButton and getMetas both branch on it.
     */
    private Segment selectedSegment = Segment.EMAIL;

    /**
     * Labels compared against the clicked adapter item to map a click back to a Segment, so they
     * must equal entries of the segments string array or those clicks are ignored.
     */
    private final String segmentEmail;
    private final String segmentPhone;

    /**
     * Each is the shared invalid template formatted with one field name.
     */
    private final String invalidName;
    private final String invalidEmail;
    private final String invalidPhone;

    private final TextInputLayout nicknameLayout;
    private final TextInputEditText nicknameEdit;

    private final MaterialAutoCompleteTextView segmentEdit;

    private final TextInputLayout emailLayout;
    private final TextInputEditText emailEdit;

    private final TextInputLayout phoneLayout;
    private final TextInputEditText phoneEdit;

    private final TextInputLayout subjectLayout;
    private final TextInputEditText subjectEdit;

    private final LoadingButton confirmButton;
    private final MaterialButton cancelButton;

    private final AlertDialog alertDialog;

    public ConversationCreateDialogFragment(@NonNull Context context,
                                            @NonNull String websiteId,
                                            @NonNull List<CrispAPIPluginSubscriptionData.Plugin> plugins,
                                            @Nullable ConversationCreateListener listener
    ) {
        this.websiteId = websiteId;
        this.plugins = plugins;
        this.listener = listener;

        Resources res = context.getResources();

        String[] segments = res.getStringArray(R.array.conversation_create_segments);

        segmentEmail = res.getString(R.string.conversation_create_dialog_segment_email);
        segmentPhone = res.getString(R.string.conversation_create_dialog_segment_phone);

        invalidName = res.getString(R.string.conversation_create_dialog_invalid, res.getString(R.string.conversation_create_dialog_invalid_name));
        invalidEmail = res.getString(R.string.conversation_create_dialog_invalid, res.getString(R.string.conversation_create_dialog_invalid_email));
        invalidPhone = res.getString(R.string.conversation_create_dialog_invalid, res.getString(R.string.conversation_create_dialog_invalid_phone));

        // Inflated with no parent, since the dialog window becomes its host through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_conversation_create, null, false);

        this.nicknameLayout = view.findViewById(R.id.nickname_layout);
        this.nicknameEdit = view.findViewById(R.id.nickname_edit);

        this.segmentEdit = view.findViewById(R.id.segment_edit);
        this.segmentEdit.setSimpleItems(segments);

        this.emailLayout = view.findViewById(R.id.email_layout);
        this.emailEdit = view.findViewById(R.id.email_edit);

        this.phoneLayout = view.findViewById(R.id.phone_layout);
        this.phoneEdit = view.findViewById(R.id.phone_edit);

        this.subjectLayout = view.findViewById(R.id.subject_layout);
        this.subjectEdit = view.findViewById(R.id.subject_edit);

        this.confirmButton = view.findViewById(R.id.button_confirm);
        this.cancelButton = view.findViewById(R.id.button_cancel);

        // Every dismissal path (cancel button, success, or the dialog being cancelled) runs
        // clearListener.
        this.alertDialog = new MaterialAlertDialogBuilder(context)
                .setView(view)
                .setOnDismissListener(dialog -> clearListener())
                .create();

        // Requests full screen width with height wrapping the form.
        alertDialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);

        // Runs last because the bind methods use the view fields assigned above.
        bindUIListeners();
    }

    @NonNull
    public AlertDialog show() {
        alertDialog.show();
        return alertDialog;
    }

    private void clearListener() {
        listener = null;
    }

    /**
     * Confirm is recomputed because validity depends on the segment: switching from a valid email
     * to phone with an empty phone field disables it.
     */
    private void updateSelectedSegment(Segment segment) {
        selectedSegment = segment;
        updateConfirmButton();

        switch (segment) {
            case PHONE:
                emailLayout.setVisibility(GONE);
                phoneLayout.setVisibility(VISIBLE);

                subjectLayout.setVisibility(GONE);
                break;
            case EMAIL:
                phoneLayout.setVisibility(GONE);
                emailLayout.setVisibility(VISIBLE);

                // The subject is shown only for email; getMetas ignores it in phone mode.
                subjectLayout.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Only the field of the current segment counts; for example, a valid email with PHONE selected
     * and an empty phone field leaves confirm disabled.
     */
    private void updateConfirmButton() {
        confirmButton.setEnabled(
                isValidNickname()
                        && (
                        (selectedSegment == Segment.EMAIL && isValidEmail())
                                || (selectedSegment == Segment.PHONE && isValidPhone())
                )
        );
    }

    /**
     * Each bind method touches only its own views, so the order here does not matter.
     */
    private void bindUIListeners() {
        bindNicknameUI();
        bindSegmentUI();
        bindEmailUI();
        bindPhoneUI();
        bindConfirmUI();
        bindCancelUI();
    }

    private void bindNicknameUI() {
        nicknameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // Errors appear only when focus leaves the field, not while the user is typing.
            if (!hasFocus && !isValidNickname()) {
                nicknameLayout.setError(invalidName);
            }
        });

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();

                // Typing can clear an existing error once the text becomes valid, but never sets
                // one; only focus loss sets it.
                if (nicknameLayout.getError() != null && isValidNickname()) {
                    nicknameLayout.setError(null);
                }
            }
        });
    }

    private void bindSegmentUI() {
        segmentEdit.setOnItemClickListener((parent, view, position, id) -> {
            // The item is one of the segments strings set in the constructor.
            String value = (String) segmentEdit.getAdapter().getItem(position);

            if (value.equals(segmentPhone)) {
                if (plugins.contains(CrispAPIPluginSubscriptionData.Plugin.TWILIO_SMS)) {
                    updateSelectedSegment(Segment.PHONE);
                } else {
                    // Passing false resets the shown text to email without filtering the dropdown;
                    // selectedSegment is left unchanged.
                    segmentEdit.setText(segmentEmail, false);
                    // Like the network callbacks, this call is null-checked, since the dialog may
                    // be built with a null listener.
                    if (listener != null) {
                        listener.showPlansDialog();
                    }
                }
            } else if (value.equals(segmentEmail)) {
                updateSelectedSegment(Segment.EMAIL);
            }
        });

        // The field acts as a picker, so the soft keyboard is hidden whenever it gains focus.
        segmentEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                KeyboardUtils.hideKeyboard(segmentEdit);
            }
        });
    }

    private void bindEmailUI() {
        emailEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && !isValidEmail()) {
                emailLayout.setError(invalidEmail);
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();

                if (emailLayout.getError() != null && isValidEmail()) {
                    emailLayout.setError(null);
                }
            }
        });
    }

    private void bindPhoneUI() {
        phoneEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && !isValidPhone()) {
                phoneLayout.setError(invalidPhone);
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();

                if (phoneLayout.getError() != null && isValidPhone()) {
                    phoneLayout.setError(null);
                }
            }
        });
    }

    private void bindConfirmUI() {
        confirmButton.setOnClickListener(v -> {
            // Loading is turned off on every failure path and on success.
            confirmButton.setLoading(true);
            // The form is read once here, so edits made while the request runs do not change what
            // is sent.
            createConversation(getMetas());
        });
    }

    private void bindCancelUI() {
        cancelButton.setOnClickListener(v -> alertDialog.dismiss());
    }

    private void createConversation(@NonNull final CrispAPIConversationMetaUpdateBody metas) {
        // First of two steps; the meta update runs only from the success callback.
        CrispStore.getInstance().createConversation(websiteId, new CrispStore.ConversationCreateListener() {
            @Override
            public void onConversationCreated(String websiteId, String sessionId) {
                updateConversationMetas(websiteId, sessionId, metas);
            }

            @Override
            public void onConversationCreateError(@NonNull CrispAPIConversationCreateReason reason) {
                // Creation failed, so no meta update runs; the dialog stays open and confirm can
                // be pressed again.
                confirmButton.setLoading(false);

                if (listener != null) {
                    listener.onConversationCreateError(reason, confirmButton);
                }
            }
        });
    }

    /**
     * The websiteId parameter shadows the field and holds the value reported by the creation
     * callback.
     */
    private void updateConversationMetas(String websiteId, String sessionId, @NonNull final CrispAPIConversationMetaUpdateBody metas) {
        CrispStore.getInstance().updateConversationMeta(websiteId, sessionId, metas, new CrispStore.ConversationMetaUpdateListener() {
            @Override
            public void onConversationMetaUpdated() {
                confirmButton.setLoading(false);
                // Dialog posts its dismiss callback through its handler instead of running it
                // inline, so listener is still set on the next line even though dismissal clears
                // it.
                alertDialog.dismiss();

                if (listener != null) {
                    listener.onConversationCreated(websiteId, sessionId);
                }
            }

            @Override
            public void onConversationMetaUpdated(CrispAPIConversationData data) {
                // no-op
            }

            @Override
            public void onConversationMetaUpdateError(@NonNull CrispAPIConversationMetaUpdateReason reason) {
                // The conversation already exists at this point; pressing confirm again starts
                // over from creation.
                confirmButton.setLoading(false);

                if (listener != null) {
                    listener.onConversationCreateError(reason, confirmButton);
                }
            }
        });
    }

    @Nullable
    private CrispAPIConversationMetaUpdateBody getMetas() {
        // Both body variants need the nickname.
        final String nickname = nicknameEdit.getText().toString();

        CrispAPIConversationMetaUpdateBody metas = null;

        switch (selectedSegment) {
            case EMAIL:
                // An empty subject field is passed as null.
                String subject = null;
                Editable subjectEditableText = subjectEdit.getText();

                if (subjectEditableText != null && subjectEditableText.length() > 0) {
                    subject = subjectEditableText.toString();
                }

                metas = CrispAPIConversationMetaUpdateBody.createFromEmail(nickname, emailEdit.getText().toString(), subject);
                break;
            case PHONE:
                // Any subject typed earlier in email mode is not sent for phone.
                metas = CrispAPIConversationMetaUpdateBody.createFromPhone(nickname, phoneEdit.getText().toString());
                break;
        }

        return metas;
    }

    /**
     * Checks if user inputted nickname is valid.
     *
     * @return True if user inputted nickname is valid, false otherwise.
     */
    private boolean isValidNickname() {
        Editable editable = nicknameEdit.getText();

        // Any non-empty text passes, including spaces only.
        return editable != null && editable.length() > 0;
    }

    /**
     * Checks if user inputted email is a valid email.
     *
     * @return True if user inputted email is a valid email, false otherwise.
     */
    private boolean isValidEmail() {
        Editable editable = emailEdit.getText();

        // Format check delegated to StringUtils; a null editable fails.
        return editable != null && StringUtils.isValidEmail(editable.toString());
    }

    /**
     * Checks if user inputted phone is a valid phone.
     *
     * @return True if user inputted phone is a valid phone, false otherwise.
     */
    private boolean isValidPhone() {
        Editable editable = phoneEdit.getText();

        // Uses the app-specific phone check; a null editable fails.
        return editable != null && StringUtils.isValidCrispPhone(editable.toString());
    }

    /**
     * Which contact field is active; each value picks one body variant in getMetas.
     */
    private enum Segment {
        EMAIL,
        PHONE,
    }

}
