package im.crisp.app.ui.activities;

import android.os.Bundle;

import com.google.android.material.snackbar.Snackbar;

import im.crisp.app.R;
import im.crisp.app.databinding.ActivityRecoveryStep2Binding;
import im.crisp.app.utils.IntentUtils;

/**
 * Tells the user that the recovery email was sent. The button opens the mail app, then leads back
 * to the sign-in screen.
 */
public final class RecoveryStep2Activity extends LifecycleActivity {

    private ActivityRecoveryStep2Binding binding;

    private boolean mailAppOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRecoveryStep2Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.openButton.setOnClickListener(v -> onOpenClicked());
    }

    private void onOpenClicked() {
        if (mailAppOpened) {
            // RecoveryStep1Activity finished itself, SigninActivity is below
            finish();
        } else if (IntentUtils.startMailApp(this)) {
            mailAppOpened = true;
            binding.openButton.setText(R.string.recovery_step2_button_back);
        } else {
            Snackbar.make(binding.openButton, R.string.recovery_step2_nomailappfound, Snackbar.LENGTH_LONG).show();
        }
    }
}
