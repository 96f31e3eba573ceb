/*
 * Gives the screens that ask the user to read a just-sent email one button with two roles. The
 * first tap tries to start a mail app, and if that succeeds it relabels the button; every later
 * tap calls back(). The opened state is one field per activity instance and is never reset.
 */
package im.crisp.app.ui.activities;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import im.crisp.app.utils.IntentUtils;

/**
 * Base of the screens that tell the user to read an email just sent: their button opens the mail
 * app, then leads back.
 */
abstract class MailAppActivity extends LifecycleActivity {

    /**
     * Set only when IntentUtils.startMailApp reports success, so a failed attempt leaves the
     * button in its opening role.
     */
    private boolean mailAppOpened;

    /**
     * @param backText         the button text once the mail app has been opened.
     * @param noMailAppMessage the message shown when no mail app is installed.
     */
    protected final void bindMailAppButton(@NonNull MaterialButton button, @StringRes int backText,
                                           @StringRes int noMailAppMessage) {
        button.setOnClickListener(v -> {
            if (mailAppOpened) {
                back();
            } else if (IntentUtils.startMailApp(this)) {
                mailAppOpened = true;
                button.setText(backText);
            } else {
                Snackbar.make(button, noMailAppMessage, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Leaves for the sign-in screen.
     */
    protected abstract void back();
}
