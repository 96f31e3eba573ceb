package im.crisp.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.snackbar.Snackbar;

import im.crisp.app.R;
import im.crisp.app.databinding.ActivityConfirmBinding;
import im.crisp.app.utils.IntentUtils;

/**
 * Asks the user to confirm their email address before signing in. The button opens the mail app,
 * then leads back to the sign-in screen.
 */
public final class ConfirmActivity extends LifecycleActivity {

    /**
     * Set when the sign-in went through TFAActivity, whose code is spent: going back then skips it.
     */
    static final String EXTRA_TFA = "im.crisp.app.ui.activities.ConfirmActivity.EXTRA_TFA";

    private ActivityConfirmBinding binding;

    private boolean mailAppOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityConfirmBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.confirmButton.setOnClickListener(v -> onConfirmClicked());
    }

    private void onConfirmClicked() {
        if (mailAppOpened) {
            back();
        } else if (IntentUtils.startMailApp(this)) {
            mailAppOpened = true;
            binding.confirmButton.setText(R.string.confirm_button_back);
        } else {
            Snackbar.make(binding.confirmButton, R.string.confirm_nomailappfound, Snackbar.LENGTH_LONG).show();
        }
    }

    private void back() {
        if (getIntent().getBooleanExtra(EXTRA_TFA, false)) {
            // Clears TFAActivity off the top of SigninActivity
            final Intent intent = new Intent(ConfirmActivity.this, SigninActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }
}
