/*
 * Walks SigninActivity through each outcome in one test. The button is disabled while the fields
 * are empty or the email is invalid. A wrong password shows its error on the password layout.
 * Unconfirmed, website-less and normal accounts lead to ConfirmActivity, NoWebsitesActivity and
 * MainActivity. Each step waits for a started intent, then takes it with getNextStartedActivity,
 * so the next wait only sees the following start.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import im.crisp.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

    @Test
    public void signInIsOfferedForValidFieldsShowsARefusalThenOpensEachAccountsScreen() throws Exception {
        StandInSession.start();
        try (ActivityController<SigninActivity> controller = Robolectric.buildActivity(SigninActivity.class).setup()) {
            final SigninActivity activity = controller.get();
            final ShadowActivity shadow = shadowOf(activity);
            final TextInputEditText email = activity.findViewById(R.id.email_edit);
            final TextInputEditText password = activity.findViewById(R.id.password_edit);
            final TextInputLayout passwordLayout = activity.findViewById(R.id.password_layout);
            // The clickable view is the inner button of the included signin_button layout.
            final View signin = activity.findViewById(R.id.signin_button).findViewById(R.id.button);
            assertFalse("empty", signin.isEnabled());

            email.setText("operator");
            password.setText("wrong-password");
            // A well-formed email is required as well as both fields, so the button stays off
            // here.
            assertFalse("invalid email", signin.isEnabled());

            email.setText("operator@example.com");
            signin.performClick();
            // The wrong password is kept from the step above; only the email changes.
            StandInSession.await(() -> passwordLayout.getError() != null);
            assertEquals(activity.getString(R.string.signin_password_error), passwordLayout.getError().toString());

            // An account whose email is not confirmed yet is sent to the confirm screen
            email.setText("unconfirmed@example.com");
            password.setText("unconfirmed-password");
            signin.performClick();
            StandInSession.await(() -> shadow.peekNextStartedActivity() != null);
            assertEquals(ConfirmActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

            // One that belongs to no website, to the no-websites screen, which logs it out
            email.setText("newcomer@example.com");
            password.setText("newcomer-password");
            signin.performClick();
            StandInSession.await(() -> shadow.peekNextStartedActivity() != null);
            final Intent noWebsites = shadow.getNextStartedActivity();
            assertEquals(NoWebsitesActivity.class.getName(), noWebsites.getComponent().getClassName());
            // The no-websites screen is built from the started intent. Its logout link must lead
            // back to sign in.
            try (ActivityController<NoWebsitesActivity> next = Robolectric.buildActivity(NoWebsitesActivity.class, noWebsites).setup()) {
                next.get().findViewById(R.id.logout_link).performClick();
                StandInSession.await(() -> shadowOf(next.get()).peekNextStartedActivity() != null);
                assertEquals(SigninActivity.class.getName(), shadowOf(next.get()).getNextStartedActivity().getComponent().getClassName());
            }
            // (this sign-in screen, which the new task would have closed, is sent to sign in too)
            shadow.clearNextStartedActivities();

            email.setText("operator@example.com");
            password.setText("operator-password");
            signin.performClick();
            StandInSession.await(() -> shadow.peekNextStartedActivity() != null);
            // Valid credentials for an account with a website lead straight to the main screen.
            assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }
}
