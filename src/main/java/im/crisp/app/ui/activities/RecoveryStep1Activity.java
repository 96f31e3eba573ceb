/*
 * Lets the user ask for a password recovery email. The submit button is enabled only while the
 * email field holds an address that StringUtils.isValidEmail accepts, and tapping it hands the
 * address to the shared CrispStore with this activity as its listener. The store answers through
 * onEmailSent, which opens the confirmation screen and finishes this one, or through
 * onRecoverError, which shows the reason under the field. Keyboard, focus and landscape changes
 * scroll the form so the submit button stays visible, and an empty focused field asks the system
 * for autofill.
 */
package im.crisp.app.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.autofill.AutofillManager;

import im.crisp.app.databinding.ActivityRecoveryStep1Binding;
import im.crisp.app.network.serial.reason.CrispAPIRecoverReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.ApiModelHelper;
import im.crisp.app.utils.StringUtils;

/**
 * Asks for the account email and has a password recovery link sent to it.
 */
public final class RecoveryStep1Activity extends KeyboardAwareActivity implements CrispStore.RecoverListener {

    /**
     * Set in onCreate before the listeners are bound; every other method reaches the views through
     * it.
     */
    private ActivityRecoveryStep1Binding binding;

    // MARK: Lifecycle

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRecoveryStep1Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // With no error icon, an error set by onRecoverError shows only as text under the field.
        binding.emailLayout.setErrorIconDrawable(null);
        bindUIListeners();
        // Runs once with the initial text, since the watcher fires only on later edits, so the
        // button starts disabled for an empty or invalid field.
        onTextChanged();
    }

    // MARK: Setup

    @Override
    protected void bindUIListeners() {
        super.bindUIListeners();

        binding.emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The qualified call reaches the activity's onTextChanged, not the watcher's empty
                // method of the same name.
                RecoveryStep1Activity.this.onTextChanged();
                // Emptying the field while it has focus asks for autofill again, so suggestions
                // come back after the user deletes their text.
                if (s.length() == 0 && binding.emailEdit.hasFocus()) {
                    requestAutoFill(binding.emailEdit);
                }
            }
        });

        binding.emailEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Scrolls the button into view as soon as the field gains focus.
                requestSubmitButtonOnScreen();
                final Editable email = binding.emailEdit.getText();
                if (email == null || email.length() == 0) {
                    requestAutoFill(binding.emailEdit);
                }
            }
        });

        binding.submitButton.setOnClickListener(v -> recover());
    }

    @Override
    protected void onKeyboardVisibilityChanged(final boolean isShown) {
        // Only showing the keyboard matters; hiding it leaves the scroll position as it is.
        if (isShown) {
            requestSubmitButtonOnScreen();
        }
    }

    @Override
    protected void onOrientationChanged(final int newOrientation) {
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Posting with no delay defers the scroll to a later pass of the main looper, so the
            // button's top and bottom are read after the work of the orientation change already
            // queued.
            new Handler(Looper.getMainLooper()).postDelayed(this::requestSubmitButtonOnScreen, 0);
        }
    }

    // MARK: UI

    /**
     * Scrolls the form so that the submit button is visible.
     */
    private void requestSubmitButtonOnScreen() {

        // The rectangle spans the form's full width and the button's vertical extent; false asks
        // for a smooth scroll rather than an immediate jump.
        binding.scrollview.requestChildRectangleOnScreen(binding.recoveryForm,
                new Rect(
                        0,
                        binding.submitButton.getTop(),
                        binding.recoveryForm.getWidth(),
                        binding.submitButton.getBottom()
                ),
                false
        );
    }

    private void requestAutoFill(View view) {
        // AutofillManager exists only from API 26, so older devices skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final AutofillManager autofillManager =
                    (AutofillManager) ApiModelHelper.getSystemService(this, AutofillManager.class);
            // The service can be absent or turned off, and then no request is made.
            if (autofillManager != null && autofillManager.isEnabled()) {
                autofillManager.requestAutofill(view);
            }
        }
    }

    // MARK: Action

    private void onTextChanged() {

        final Editable emailEditable = binding.emailEdit.getText();
        // A null Editable counts as invalid, so the button stays disabled.
        binding.submitButton.setEnabled(emailEditable != null && StringUtils.isValidEmail(emailEditable.toString()));
    }

    private void recover() {

        // Loading is cleared in both listener callbacks, so every answer from the store ends it.
        binding.submitButton.setLoading(true);
        // Clears the previous error so a stale reason isn't shown while the new request runs.
        binding.emailLayout.setError(null);
        final CrispStore store = CrispStore.getInstance();
        store.recover(String.valueOf(binding.emailEdit.getText()), this);
    }

    // MARK: CrispStore.RecoverListener

    @Override
    public void onEmailSent() {

        binding.submitButton.setLoading(false);
        // Finishing here means back from the next screen skips this form.
        startActivity(new Intent(RecoveryStep1Activity.this, RecoveryStep2Activity.class));
        finish();
    }

    @Override
    public void onRecoverError(final CrispAPIRecoverReason reason) {

        binding.submitButton.setLoading(false);
        // The reason is localized with the application context and shown under the email field.
        binding.emailLayout.setError(reason.getLocalized(getApplicationContext()));
    }
}
