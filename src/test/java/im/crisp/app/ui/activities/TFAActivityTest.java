/*
 * Tests two-factor sign-in end to end. It signs in, configures SECRET as the account's token
 * through CrispStore, and clears the session. It then signs in again through SigninActivity's form
 * and expects TFAActivity. Finally it types the current code into its six digit fields and expects
 * MainActivity. TFAActivity is built from the exact intent SigninActivity started, so whatever
 * extras it carries reach the code screen.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import im.crisp.app.R;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenConfigureReason;
import im.crisp.app.store.CrispStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TFAActivityTest {

    /**
     * Secret configured on the account and fed to StandInServer.totp; both sides must use the same
     * value for the typed code to match.
     */
    private static final String SECRET = "JBFHX9CSUMMI2IFV";

    /**
     * One field per code digit in order: digit i of the code goes into DIGITS[i].
     */
    private static final int[] DIGITS = {R.id.tfa_textfield_0, R.id.tfa_textfield_1, R.id.tfa_textfield_2,
            R.id.tfa_textfield_3, R.id.tfa_textfield_4, R.id.tfa_textfield_5};

    @Test
    public void signInAsksForTheCodeThenTheTypedCodeOpensTheMainScreen() throws Exception {
        StandInSession.signIn();
        final boolean[] configured = {false};
        CrispStore.getInstance().configureToken(SECRET, new CrispStore.UserTokenConfigureListener() {
            @Override
            public void onUserTokenConfigured() {
                configured[0] = true;
            }

            @Override
            public void onUserTokenConfigureError(CrispAPIUserTokenConfigureReason reason) {
                fail("token: " + reason.getCode());
            }
        });
        StandInSession.await(() -> configured[0]);
        // Clearing the stored session forces the next login through the form, where the
        // now-configured token makes the code step appear.
        CrispStore.getInstance().clearSession();

        final Intent tfa;
        try (ActivityController<SigninActivity> controller = Robolectric.buildActivity(SigninActivity.class).setup()) {
            final SigninActivity activity = controller.get();
            final ShadowActivity shadow = shadowOf(activity);
            ((EditText) activity.findViewById(R.id.email_edit)).setText("operator@example.com");
            ((EditText) activity.findViewById(R.id.password_edit)).setText("operator-password");
            // The sign-in button is an included layout, so the click goes to its inner view with
            // id button.
            activity.findViewById(R.id.signin_button).findViewById(R.id.button).performClick();
            StandInSession.await(() -> shadow.peekNextStartedActivity() != null);
            tfa = shadow.getNextStartedActivity();
            assertEquals(TFAActivity.class.getName(), tfa.getComponent().getClassName());
        }

        try (ActivityController<TFAActivity> controller = Robolectric.buildActivity(TFAActivity.class, tfa).setup()) {
            final ShadowActivity shadow = shadowOf(controller.get());
            // The code must still hold when the server checks it
            if (System.currentTimeMillis() % 30_000 > 25_000) {
                Thread.sleep(5_000);
            }
            final String code = StandInServer.totp(SECRET);
            // append mimics typing; no submit button is pressed, so the test relies on the screen
            // acting once the sixth digit is in.
            for (int i = 0; i < DIGITS.length; i++) {
                ((TextInputLayout) controller.get().findViewById(DIGITS[i])).getEditText().append(code.substring(i, i + 1));
            }
            StandInSession.await(() -> shadow.peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }
}
