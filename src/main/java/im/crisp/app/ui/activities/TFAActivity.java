/*
 * Collects a two-factor code after a login that required one, and repeats that login with the
 * email and password passed in by SigninActivity. A shared action field records whether the last
 * store request was a confirm or a resend, and each LoginListener callback acts only for the
 * matching action. The confirming flag keeps confirm requests from overlapping while one is
 * pending. A successful confirm fetches websites and then opens the main screen or the no-website
 * screen.
 */
package im.crisp.app.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.reason.CrispAPILoginReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.views.LoadingButton;
import im.crisp.app.ui.views.tfa.TFAInput;
import im.crisp.app.utils.AmplitudeWrapper;
import im.crisp.app.utils.FCMModule;
import im.crisp.app.utils.IntentUtils;

import java.util.List;

public final class TFAActivity extends KeyboardAwareActivity
        implements TFAInput.TFAInputListener, CrispStore.LoginListener, CrispStore.WebsitesListener {

    /**
     * Both extras are required; onCreate finishes at once if either key is absent.
     */
    static final String EMAIL_EXTRA = "im.crisp.app.ui.activities.TFAActivity.EMAIL_EXTRA";
    static final String PASSWORD_EXTRA = "im.crisp.app.ui.activities.TFAActivity.PASSWORD_EXTRA";

    /**
     * CONFIRM marks a login that carries a code; RESEND marks a login without a code, sent to get
     * a new code.
     */
    private enum Action {CONFIRM, RESEND}

    private TFAInput input;
    private LoadingButton confirmButton;

    private MaterialTextView resendTextView;

    private String email;
    private String password;

    /**
     * Set before each store call and read by the callbacks to tell which request produced the
     * reply; it is null until the first request.
     */
    private Action action;
    /**
     * True from the start of confirm() until a CONFIRM callback or a missing code clears it, so a
     * second completion or tap in the meantime is ignored.
     */
    private boolean confirming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null &&
                bundle.containsKey(EMAIL_EXTRA) &&
                bundle.containsKey(PASSWORD_EXTRA)) {

            email = bundle.getString(EMAIL_EXTRA);
            password = bundle.getString(PASSWORD_EXTRA);

            // The layout is inflated only when both extras are present, so the view fields below
            // are assigned only on this path.
            setContentView(R.layout.activity_tfa);

            input = findViewById(R.id.input);
            confirmButton = findViewById(R.id.confirm_button);
            resendTextView = findViewById(R.id.resend_link);

            initResendLink();

            // On a fresh start, listeners are bound and the first digit is focused here; after
            // recreation, binding is left to onRestoreInstanceState.
            if (savedInstanceState == null) {
                bindUIListeners();
                input.requestFocusOnFirstDigit();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(@Nullable final Bundle savedInstanceState) {
        // Runs after onStart, once the views' saved state has been applied, so the button state
        // recomputed here reflects the restored digits.
        super.onRestoreInstanceState(savedInstanceState);
        bindUIListeners();
        onTFAInputTextChanged();
    }

    private void initResendLink() {

        final String resend = getString(R.string.tfa_resend);

        final ClickableSpan resendClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull final View widget) {
                resendCode();
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        final SpannableString resendSpannableString = new SpannableString(resend);
        // The whole string is one underlined span that calls resendCode; LinkMovementMethod lets
        // the TextView deliver the tap to it.
        resendSpannableString.setSpan(resendClickableSpan, 0, resend.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        resendTextView.setText(resendSpannableString);
        resendTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void bindUIListeners() {
        super.bindUIListeners();
        input.setListener(this);
        confirmButton.setOnClickListener(v -> confirm());
    }

    @Override
    protected void onKeyboardVisibilityChanged(boolean keyboardVisible) {
        if (keyboardVisible) {
            requestConfirmButtonOnScreen();
        }
    }

    @Override
    protected void onOrientationChanged(int newOrientation) {
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The zero-delay post moves the scroll to a later main-thread message, so it reads
            // positions from the landscape layout.
            new Handler(Looper.getMainLooper()).postDelayed(this::requestConfirmButtonOnScreen, 0);
        }
    }

    @Override
    public void onTFAInputGainedFocus() {
        requestConfirmButtonOnScreen();
    }

    /**
     * Scrolls the form so that the confirm button is visible.
     */
    private void requestConfirmButtonOnScreen() {

        final NestedScrollView scrollView = findViewById(R.id.scrollview);
        final ConstraintLayout root = findViewById(R.id.contentView);
        final LinearLayoutCompat form = findViewById(R.id.tfa_form);
        // Same rectangle as on the sign-in screen: it runs from the confirm button's top to the
        // resend link's top, shifted by the form's top into root coordinates.
        scrollView.requestChildRectangleOnScreen(root,
                new Rect(
                        0,
                        form.getTop() + confirmButton.getTop(),
                        root.getWidth(),
                        form.getTop() + resendTextView.getTop()
                ),
                false
        );
    }

    @Override
    public void onTFAInputTextChanged() {
        // The button is enabled only while TFAInput reports a valid code.
        confirmButton.setEnabled(input.isValidTFAInput());
    }

    @Override
    public void onTFAInputCompleted(final String tfa) {
        // Entering the last digit submits at once without a tap; the confirming flag keeps this
        // from overlapping a button click.
        confirmButton.setEnabled(true);
        confirm();
    }

    @Override
    public void onTFAInputDoneClicked() {
        // The keyboard's done action submits only when the code is valid; otherwise it only
        // refreshes the button.
        final boolean isValidTFAInput = input.isValidTFAInput();
        confirmButton.setEnabled(isValidTFAInput);
        if (isValidTFAInput) {
            confirm();
        }
    }

    private void resendCode() {
        // A resend shows no loading state; its result appears only as a snackbar from
        // onTokenRequired or onLoginError.
        action = Action.RESEND;
        final CrispStore store = CrispStore.getInstance();
        store.login(email, password, true, this);
    }

    private void confirm() {
        // While a confirm is pending, further calls from the button, completion or done action do
        // nothing.
        if (!confirming) {
            confirming = true;
            final String tfa = input.getTFACode();
            if (tfa != null) {
                action = Action.CONFIRM;
                confirmButton.setLoading(true);
                final CrispStore store = CrispStore.getInstance();
                store.login(email, password, true, tfa, this);
            } else {
                // A null code resets the flag and shows the generic code error, so the user can
                // try again.
                confirming = false;
                Snackbar.make(confirmButton, getResources().getString(R.string.tfa_error), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    // MARK: CrispStore.LoginListener

    @Override
    public void onSessionCreated(@NonNull CrispAPILoginData loginData) {
        // Only a CONFIRM request leads on from a new session; replies while action is anything
        // else are ignored here.
        if (action == Action.CONFIRM) {
            confirming = false;
            confirmButton.setLoading(false);
            FCMModule.onLogin();

            final AmplitudeWrapper amplitude = AmplitudeWrapper.getInstance();
            amplitude.setUserId(loginData.getUserId());
            amplitude.track(AmplitudeWrapper.Tag.LOGGED_IN);

            final CrispStore store = CrispStore.getInstance();
            store.fetchWebsites(this);
        }
    }

    @Override
    public void onTokenRequired() {
        // For a resend, a token-required reply is taken to mean a new code was sent, so the user
        // is told it was resent.
        if (action == Action.RESEND) {
            Snackbar.make(confirmButton, getResources().getString(R.string.tfa_resent), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConfirmRequired() {
        if (action == Action.CONFIRM) {
            confirming = false;
            confirmButton.setLoading(false);
            final Intent intent = new Intent(TFAActivity.this, ConfirmActivity.class);
            // Tells ConfirmActivity that it was opened from the two-factor step.
            intent.putExtra("im.crisp.app.ui.activities.ConfirmActivity.EXTRA_TFA", true);
            startActivity(intent);
        }
    }

    @Override
    public void onLoginError(final CrispAPILoginReason reason) {

        // CONFIRM clears the loading state and the flag; a REJECTED_CODE reply is shown as the
        // wrong-code message and anything else as the localized reason. RESEND only shows the
        // localized reason, since nothing was loading.
        switch (action) {
            case CONFIRM:
                confirming = false;
                confirmButton.setLoading(false);
                if (reason.getCode() == CrispAPILoginReason.REJECTED_CODE) {
                    Snackbar.make(confirmButton, getResources().getString(R.string.tfa_error), Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(confirmButton, reason.getLocalized(getApplicationContext()), Snackbar.LENGTH_LONG).show();
                }
                break;
            case RESEND:
                Snackbar.make(confirmButton, reason.getLocalized(getApplicationContext()), Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    // MARK: CrispStore.WebsitesListener

    @Override
    public void onWebsitesListed(@NonNull List<CrispAPIWebsiteData> websites) {
        // An empty list means no website, so the no-website screen opens instead of the main one.
        if (!websites.isEmpty()) {
            IntentUtils.startMainActivity(TFAActivity.this);
        } else {
            IntentUtils.startNoWebsiteActivity(TFAActivity.this);
        }
    }

    @Override
    public void onWebsitesError(@NonNull CrispAPIWebsitesReason reason) {
        // A failed fetch leads to the no-website screen, the same as an empty list.
        IntentUtils.startNoWebsiteActivity(TFAActivity.this);
    }
}
