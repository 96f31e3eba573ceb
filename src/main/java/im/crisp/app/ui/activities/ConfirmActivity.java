package im.crisp.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import im.crisp.app.R;
import im.crisp.app.databinding.ActivityConfirmBinding;

/**
 * Asks the user to confirm their email address before signing in.
 */
public final class ConfirmActivity extends MailAppActivity {

    /**
     * Set when the sign-in went through TFAActivity, whose code is spent: going back then skips it.
     */
    static final String EXTRA_TFA = "im.crisp.app.ui.activities.ConfirmActivity.EXTRA_TFA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActivityConfirmBinding binding = ActivityConfirmBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bindMailAppButton(binding.confirmButton, R.string.confirm_button_back, R.string.confirm_nomailappfound);
    }

    @Override
    protected void back() {
        if (getIntent().getBooleanExtra(EXTRA_TFA, false)) {
            // Clears TFAActivity off the top of SigninActivity
            final Intent intent = new Intent(ConfirmActivity.this, SigninActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }
}
