/*
 * Drives the email-and-password sign-in screen: it validates both fields as the user types, sends
 * them to CrispStore, and moves to the next screen according to which LoginListener callback
 * fires. A successful login triggers a websites fetch, and the WebsitesListener result chooses
 * between the main screen and the no-website screen. The credentials are copied into fields when
 * the request is sent, so that onTokenRequired can pass them on to TFAActivity. Keyboard, focus
 * and rotation events all lead to one scroll helper that keeps the sign-in button visible. Empty
 * fields that gain focus ask the platform autofill service for suggestions.
 */
package im.crisp.app.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Annotation;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.autofill.AutofillManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.reason.CrispAPILoginReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.views.LoadingButton;
import im.crisp.app.utils.AmplitudeWrapper;
import im.crisp.app.utils.FCMModule;
import im.crisp.app.utils.GooglePlayServicesUtils;
import im.crisp.app.utils.StringUtils;
import im.crisp.common.utils.IntentUtils;

import java.util.List;

/**
 * Acts as its own login and websites listener, so every store reply lands in the callbacks below
 * and must work with whatever state the form is in when it arrives.
 */
public final class SigninActivity extends KeyboardAwareActivity implements CrispStore.LoginListener, CrispStore.WebsitesListener {

    /**
     * Opened in an external app by onSignup when the annotated part of the sign-up text is tapped.
     */
    private static final String LINK_SIGNUP =
            "https://web.helpdesk.example/initiate/signup";

    /**
     * Boolean extra; when it is true on the launching intent, onCreate shows the invalid-session
     * snackbar after the views are bound.
     */
    public static final String LOGGED_OUT_EXTRA =
            "im.crisp.app.ui.activities.SigninActivity.LOGGED_OUT_EXTRA";

    private TextInputEditText emailEdit;
    private TextInputLayout passwordLayout;
    private TextInputEditText passwordEdit;
    private LoadingButton signinButton;
    private MaterialTextView forgotTextView;

    /**
     * Copies of the fields taken in signin(). onTokenRequired forwards these exact values to
     * TFAActivity, even if the user edits the fields while the request is in flight.
     */
    private String email;
    private String password;

    // MARK: Lifecycle

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        emailEdit = findViewById(R.id.email_edit);
        passwordLayout = findViewById(R.id.password_layout);
        // Removes the error icon, so an error set on this layout shows only its text.
        passwordLayout.setErrorIconDrawable(null);
        passwordEdit = findViewById(R.id.password_edit);
        signinButton = findViewById(R.id.signin_button);
        forgotTextView = findViewById(R.id.forgot_link);

        // Each of these setup steps dereferences the view fields assigned above, so they must run
        // after the lookups.
        initForgotLink();
        initSignupLink();
        bindUIListeners();

        final Intent intent = getIntent();
        // The default is false, so a plain launch without the extra shows no snackbar.
        if (intent.getBooleanExtra(LOGGED_OUT_EXTRA, false)) {
            showLoggedOutSnackbar();
        }

        // The check runs here on creation and again in onResume, so coming back to this screen
        // from elsewhere repeats it.
        GooglePlayServicesUtils.checkGooglePlayServicesAvailability(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GooglePlayServicesUtils.checkGooglePlayServicesAvailability(this);
    }

    // MARK: Setup

    private void initForgotLink() {

        final String forgot = getString(R.string.signin_forgot);

        final ClickableSpan forgotClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull final View widget) {
                onForgot();
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {
                super.updateDrawState(ds);
                // Forces an underline on top of the default link styling applied by super.
                ds.setUnderlineText(true);
            }
        };

        final SpannableString forgotSpannableString = new SpannableString(forgot);
        // The whole localized string becomes one clickable span, so tapping anywhere in it opens
        // the recovery flow.
        forgotSpannableString.setSpan(forgotClickableSpan, 0, forgot.length(),
                SpannedString.SPAN_EXCLUSIVE_EXCLUSIVE);
        forgotTextView.setText(forgotSpannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        forgotTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initSignupLink() {

        // getText keeps the styled spans of the resource, unlike getString, which is why the
        // Annotation markup is still present here.
        final SpannedString signupText = new SpannedString(getText(R.string.signin_signup));
        // Requires the resource to carry at least one Annotation span; only the first one is used,
        // and a string without any throws ArrayIndexOutOfBoundsException.
        final Annotation signupAnnotation = signupText.getSpans(0, signupText.length(), Annotation.class)[0];

        final ClickableSpan signupClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull final View widget) {
                onSignup();
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {
                super.updateDrawState(ds);
                // Bold and not underlined, so the tappable words read as emphasis within the
                // sentence rather than as a plain link.
                ds.setFakeBoldText(true);
                ds.setUnderlineText(false);
            }
        };

        final SpannableString signupSpannableString = new SpannableString(signupText);

        // The clickable range is copied from the annotation's bounds, so only the annotated words
        // open the sign-up page and the rest of the sentence stays inert.
        signupSpannableString.setSpan(signupClickableSpan,
                signupText.getSpanStart(signupAnnotation),
                signupText.getSpanEnd(signupAnnotation),
                SpannedString.SPAN_EXCLUSIVE_EXCLUSIVE);

        final MaterialTextView signupTextView = findViewById(R.id.signup_link);
        signupTextView.setText(signupSpannableString);
        signupTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void bindUIListeners() {
        // The parent's bindings run first; this override only adds the form's own listeners.
        super.bindUIListeners();

        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Every edit recomputes the button's enabled state from both fields, not just from
                // this one.
                SigninActivity.this.onTextChanged();
                // When the field is cleared while it has focus, autofill is requested again, so
                // suggestions come back after the user deletes everything.
                if (s.length() == 0 && emailEdit.hasFocus()) {
                    requestAutoFill(emailEdit);
                }
            }
        });

        emailEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // Gaining focus usually raises the keyboard, so the button is scrolled into view;
            // autofill is offered only for an empty field, so text already typed does not prompt
            // suggestions.
            if (hasFocus) {
                requestSigninButtonOnScreen();
                final Editable email = emailEdit.getText();
                if (email == null || email.length() == 0) {
                    requestAutoFill(emailEdit);
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                SigninActivity.this.onTextChanged();
                if (s.length() == 0 && passwordEdit.hasFocus()) {
                    requestAutoFill(passwordEdit);
                }
            }
        });

        passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                requestSigninButtonOnScreen();
                final Editable password = passwordEdit.getText();
                if (password == null || password.length() == 0) {
                    requestAutoFill(passwordEdit);
                }
            }
        });

        signinButton.setOnClickListener(v -> signin());
    }

    @Override
    protected void onKeyboardVisibilityChanged(final boolean isShown) {
        // Only the keyboard being shown matters; hiding it leaves the scroll position unchanged.
        if (isShown) {
            requestSigninButtonOnScreen();
        }
    }

    @Override
    protected void onOrientationChanged(final int newOrientation) {
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // A zero delay still runs the scroll as a later main-thread message rather than inside
            // the configuration callback, so the positions it reads come from the new layout.
            // Portrait changes are not handled.
            new Handler(Looper.getMainLooper()).postDelayed(this::requestSigninButtonOnScreen, 0);
        }
    }

    // MARK: UI

    private void showLoggedOutSnackbar() {

        final View root = findViewById(R.id.scrollview);
        final String message = getString(R.string.error_invalid_session);
        // Shown once per onCreate, so recreating the activity with the same intent, for example on
        // rotation, shows it again.
        final Snackbar snackbar = Snackbar.make(root, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Scrolls the form so that the sign-in button is visible.
     */
    private void requestSigninButtonOnScreen() {

        final NestedScrollView scrollView = findViewById(R.id.scrollview);
        final ConstraintLayout root = findViewById(R.id.contentView);
        final LinearLayoutCompat form = findViewById(R.id.signin_form);
        // getTop is relative to each view's parent, so the form's top is added to express the
        // button and forgot-link offsets in root coordinates. For example, with a form top of 400,
        // a button top of 200 and a link top of 260, the rectangle covers root rows 600 to 660.
        // Passing false allows a smooth scroll instead of an immediate jump.
        scrollView.requestChildRectangleOnScreen(root,
                new Rect(
                        0,
                        form.getTop() + signinButton.getTop(),
                        root.getWidth(),
                        form.getTop() + forgotTextView.getTop()
                ),
                false
        );
    }

    private void requestAutoFill(View view) {
        // AutofillManager exists only from API 26, so older devices skip the request; it is also
        // skipped when the service is missing or disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final AutofillManager autofillManager = this.getSystemService(AutofillManager.class);
            if (autofillManager != null && autofillManager.isEnabled()) {
                autofillManager.requestAutofill(view);
            }
        }
    }

    // MARK: Action

    private void onTextChanged() {

        signinButton.setEnabled(areValidTextInputs());
    }

    private boolean areValidTextInputs() {

        // Short-circuits, so the password is not checked once the email fails.
        return isValidEmail() && isValidPassword();
    }

    private boolean isValidEmail() {

        final Editable emailEditable = emailEdit.getText();
        // Format checking is handed to StringUtils.isValidEmail on the plain string; a null
        // Editable counts as invalid.
        return emailEditable != null && StringUtils.isValidEmail(emailEditable.toString());
    }

    private boolean isValidPassword() {

        final Editable passwordEditable = passwordEdit.getText();
        // Any non-empty password passes, so a single character is enough for this check.
        return passwordEditable != null && passwordEditable.length() > 0;
    }

    private void onForgot() {

        final Intent intent = new Intent(SigninActivity.this, RecoveryStep1Activity.class);
        startActivity(intent);
    }

    private void onSignup() {

        IntentUtils.openExternalUrl(this, LINK_SIGNUP);
    }

    private void signin() {

        // Both fields are copied into the member fields before branching, so the values sent to
        // the store are the same ones later forwarded by onTokenRequired.
        final Editable emailEditable = emailEdit.getText();
        email = emailEditable != null ? emailEditable.toString() : null;
        final Editable passwordEditable = passwordEdit.getText();
        password = passwordEditable != null ? passwordEditable.toString() : null;
        // If either field has no Editable, no request is sent; a localized login reason built from
        // code -24 is shown under the password field instead.
        if (email == null || password == null) {
            final String errorMessage = new CrispAPILoginReason(
                    -24
            ).getLocalized(getApplicationContext());
            passwordLayout.setError(errorMessage);
        } else {
            // The button stays in its loading state until one of the LoginListener callbacks below
            // clears it, and any earlier password error is cleared now.
            signinButton.setLoading(true);
            passwordLayout.setError(null);
            final CrispStore store = CrispStore.getInstance();
            store.login(email, password, this);
        }
    }

    // MARK: CrispStore.LoginListener

    @Override
    public void onSessionCreated(@NonNull CrispAPILoginData loginData) {

        // Every LoginListener callback turns off the loading state first, because any of them ends
        // the request started by signin().
        signinButton.setLoading(false);
        passwordLayout.setError(null);
        FCMModule.onLogin();

        // The user id is set before the LOGGED_IN event is tracked, so the event carries that id.
        final AmplitudeWrapper amplitude = AmplitudeWrapper.getInstance();
        amplitude.setUserId(loginData.getUserId());
        amplitude.track(AmplitudeWrapper.Tag.LOGGED_IN);

        final CrispStore store = CrispStore.getInstance();
        // The next screen is chosen in the WebsitesListener callbacks, not here.
        store.fetchWebsites(this);
    }

    @Override
    public void onTokenRequired() {

        signinButton.setLoading(false);
        passwordLayout.setError(null);
        // Passes the credentials captured in signin(), so TFAActivity can repeat the login with
        // the code; TFAActivity finishes at once if either extra is missing.
        final Intent intent = new Intent(SigninActivity.this, TFAActivity.class);
        intent.putExtra(TFAActivity.EMAIL_EXTRA, email);
        intent.putExtra(TFAActivity.PASSWORD_EXTRA, password);
        startActivity(intent);
    }

    @Override
    public void onConfirmRequired() {

        signinButton.setLoading(false);
        passwordLayout.setError(null);
        final Intent intent = new Intent(SigninActivity.this, ConfirmActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLoginError(@NonNull CrispAPILoginReason reason) {

        signinButton.setLoading(false);
        // Only REJECTED_CODE is shown inline under the password field; any other reason clears
        // that error and appears as a snackbar anchored on the button.
        if (reason.getCode() == CrispAPILoginReason.REJECTED_CODE) {
            passwordLayout.setError(reason.getLocalized(getApplicationContext()));
        } else {
            passwordLayout.setError(null);
            final String errorMessage = reason.getLocalized(getApplicationContext());
            Snackbar.make(signinButton, errorMessage, Snackbar.LENGTH_LONG).show();
        }
    }

    // MARK: CrispStore.WebsitesListener

    @Override
    public void onWebsitesListed(@NonNull List<CrispAPIWebsiteData> websites) {
        // An empty list means the account has no website, so the no-website screen opens instead
        // of the main one.
        if (!websites.isEmpty()) {
            // Fully qualified because the imported IntentUtils comes from im.crisp.common.utils
            // and is used to open the sign-up link.
            im.crisp.app.utils.IntentUtils.startMainActivity(SigninActivity.this);
        } else {
            im.crisp.app.utils.IntentUtils.startNoWebsiteActivity(SigninActivity.this);
        }
    }

    @Override
    public void onWebsitesError(@NonNull CrispAPIWebsitesReason reason) {
        // A failed fetch also leads to the no-website screen, the same as an empty list; the
        // reason is not shown.
        im.crisp.app.utils.IntentUtils.startNoWebsiteActivity(SigninActivity.this);
    }
}
