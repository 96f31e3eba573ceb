/*
 * Covers three screens around sign-in. ConfirmActivity in the two-factor case first opens the mail
 * app, then sends the user back to sign in. RecoveryStep1Activity refuses an unknown email and,
 * for a known one, goes on to RecoveryStep2Activity. NoWebsitesActivity moves to MainActivity on
 * return once the signed-in account has a website. Started activities are read from the
 * Robolectric shadow, not launched.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;


import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import im.crisp.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInSideScreensTest {

    /**
     * The application context used to address every intent in this class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void confirmAfterTwoFactorOpensTheMailAppThenGoesBackToSignIn() {
        // EXTRA_TFA set to true selects the two-factor form of the confirm screen. This test needs
        // no server and no sign-in.
        final Intent intent = new Intent(context, ConfirmActivity.class).putExtra(ConfirmActivity.EXTRA_TFA, true);
        try (ActivityController<ConfirmActivity> controller = Robolectric.buildActivity(ConfirmActivity.class, intent).setup()) {
            final ConfirmActivity activity = controller.get();
            final ShadowActivity shadow = shadowOf(activity);
            final MaterialButton button = activity.findViewById(R.id.confirm_button);

            // The same button has two roles. The first click opens an email app through a selector
            // with CATEGORY_APP_EMAIL and relabels the button as back. The second click goes to
            // sign in.
            button.performClick();
            assertTrue(shadow.getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_EMAIL));
            assertEquals(activity.getString(R.string.confirm_button_back), button.getText().toString());

            button.performClick();
            final Intent signin = shadow.getNextStartedActivity();
            assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
            // CLEAR_TOP lets the sign-in screen already in the task be reused, while this screen
            // finishes.
            assertTrue((signin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void recoverySendsTheMailThenShowsTheMailSentScreen() throws Exception {
        // Recovery runs signed out, so the server is started without signing in.
        StandInSession.start();
        try (ActivityController<RecoveryStep1Activity> controller = Robolectric.buildActivity(RecoveryStep1Activity.class).setup()) {
            final RecoveryStep1Activity activity = controller.get();
            final TextInputEditText email = activity.findViewById(R.id.email_edit);
            final TextInputLayout emailLayout = activity.findViewById(R.id.email_layout);
            final MaterialButton submit = activity.findViewById(R.id.submit_button).findViewById(R.id.button);

            email.setText("nobody@example.com");
            submit.performClick();
            // The refusal comes back from the server, so the error is waited for before its text
            // is compared.
            StandInSession.await(() -> emailLayout.getError() != null);
            assertEquals(activity.getString(R.string.recovery_step1_error_not_found), emailLayout.getError().toString());

            email.setText("operator@example.com");
            submit.performClick();
            // A known email finishes this screen. The RecoveryStep2Activity start is read only
            // after that.
            StandInSession.await(activity::isFinishing);
            assertEquals(RecoveryStep2Activity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void noWebsitesScreenGoesToTheMainScreenOnceAWebsiteIsListed() throws Exception {
        // Signed in as the seeded operator, whose account lists a website.
        StandInSession.signIn();
        try (ActivityController<NoWebsitesActivity> controller = Robolectric.buildActivity(NoWebsitesActivity.class).setup()) {
            final ShadowActivity shadow = shadowOf(controller.get());

            // Back from the website creation page
            controller.pause().stop().restart().resume();
            // The check runs when the screen resumes, and the MainActivity start follows the
            // website listing, so it is waited for.
            StandInSession.await(() -> shadow.peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }
}
