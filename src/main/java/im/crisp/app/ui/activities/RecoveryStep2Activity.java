/*
 * Confirms that the recovery email was sent, leaving the open button to MailAppActivity's
 * bindMailAppButton with its label and its no-mail-app message; back only finishes this screen.
 */
package im.crisp.app.ui.activities;

import android.os.Bundle;

import im.crisp.app.R;
import im.crisp.app.databinding.ActivityRecoveryStep2Binding;

/**
 * Tells the user that the password recovery email was sent.
 */
public final class RecoveryStep2Activity extends MailAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActivityRecoveryStep2Binding binding = ActivityRecoveryStep2Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bindMailAppButton(binding.openButton, R.string.recovery_step2_button_back, R.string.recovery_step2_nomailappfound);
    }

    @Override
    protected void back() {
        // RecoveryStep1Activity finished itself: SigninActivity is below
        finish();
    }
}
