/*
 * Drives UserProfileActivity against StandInServer. The first test enables two-factor through the
 * enable sheet's steps and disables it with the password. It then changes the email, first with a
 * wrong password and then with the right one, checking each outcome by a direct login call. The
 * second test takes an avatar photo through Camera and waits for it to load. step reaches the
 * sheet's current nav step, clickPositive confirms the latest AlertDialog, and signsIn asks the
 * server whether an address and the operator's password log in.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputLayout;

import im.crisp.app.R;
import im.crisp.app.network.rest.CrispAPIService;
import im.crisp.app.network.serial.body.CrispAPILoginBody;
import im.crisp.app.network.socket.CrispSocket;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.app.ui.fragments.dialog.tfa.TFAEnableBottomSheetDialogFragment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.StandInServer;

/**
 * The tests run in name order: the last one changes the address that StandInSession signs in with.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserProfileActivityTest {

    /**
     * The step shown in the enable sheet's nav host.
     */
    private static View step(UserProfileActivity activity) {
        // Scans all fragments and keeps the last TFAEnableBottomSheetDialogFragment; with none
        // shown, sheet stays null and the next line throws.
        Fragment sheet = null;
        for (final Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TFAEnableBottomSheetDialogFragment) {
                sheet = fragment;
            }
        }
        final NavHostFragment host = (NavHostFragment) sheet.getChildFragmentManager().findFragmentById(R.id.nav_host);
        // The primary navigation fragment is the step currently shown, so calling step again after
        // a click returns the new step's view.
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    @Test
    public void twoFactorIsEnabledWithATimeBasedCodeAndDisabledWithThePasswordThenTheEmailChanges() throws Exception {
        StandInSession.signIn();
        try (ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class).setup()) {
            final UserProfileActivity activity = controller.get();
            final View enable = activity.findViewById(R.id.tfa_enable);
            final View disable = activity.findViewById(R.id.tfa_disable_button);
            // The seeded operator has a phone number, which enabling needs
            StandInSession.await(() -> activity.findViewById(R.id.tfa_enable_button).isEnabled());

            // Each click moves the sheet on; idling the main looper lets navigation commit before
            // step reads the next view.
            activity.findViewById(R.id.tfa_enable_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            step(activity).findViewById(R.id.button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final TextView key = step(activity).findViewById(R.id.private_key);
            // The key arrives from the server, so the test waits until the field has text before
            // reading it as the secret.
            StandInSession.await(() -> key.getText().length() > 0);
            final String secret = key.getText().toString();
            step(activity).findViewById(R.id.button_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The code an authenticator app shows for the key, a digit a field: a full code is sent at once.
            // Codes change every 30 s: one about to change is waited out.
            if (System.currentTimeMillis() % 30_000 > 28_000) {
                Thread.sleep(2_000);
            }
            final String code = StandInServer.totp(secret);
            final int[] fields = {R.id.tfa_textfield_0, R.id.tfa_textfield_1, R.id.tfa_textfield_2,
                    R.id.tfa_textfield_3, R.id.tfa_textfield_4, R.id.tfa_textfield_5};
            // Digit i of the computed code goes into field i of the current step.
            for (int i = 0; i < fields.length; i++) {
                ((TextInputLayout) step(activity).findViewById(fields[i])).getEditText().setText(code.substring(i, i + 1));
            }
            // Success shows in the profile itself: the disable button appears and the enable
            // control is hidden.
            StandInSession.await(() -> disable.getVisibility() == View.VISIBLE && enable.getVisibility() == View.GONE);

            // The first positive click leads to a dialog with an edit field, which takes the
            // password before the second positive click.
            disable.performClick();
            clickPositive();
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("operator-password");
            clickPositive();
            StandInSession.await(() -> enable.getVisibility() == View.VISIBLE && disable.getVisibility() == View.GONE);

            // A new email confirmed with a wrong password is refused, and the account keeps its address
            final TextView email = activity.findViewById(R.id.email_text_edit);
            // Focus then IME_ACTION_DONE submits the field as the keyboard would, followed by the
            // same two dialogs as for disabling.
            email.requestFocus();
            email.setText("olivia@example.com");
            email.onEditorAction(EditorInfo.IME_ACTION_DONE);
            clickPositive();
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("operator-passw0rd");
            clickPositive();
            final ArrayList<View> refusals = new ArrayList<>();
            StandInSession.await(() -> {
                // findViewsWithText adds every view showing the wrong-password error string; the
                // list only grows, so once non-empty the wait ends.
                activity.getWindow().getDecorView().findViewsWithText(refusals, activity.getString(R.string.user_profile_textinput_error_password), View.FIND_VIEWS_WITH_TEXT);
                return !refusals.isEmpty();
            });
            // The server still accepts the old address, proving the refused change never reached
            // the account.
            assertTrue(signsIn("operator@example.com"));

            // A new email, confirmed with the password, is the address the account then signs in with
            email.requestFocus();
            email.setText("olivia@example.com");
            email.onEditorAction(EditorInfo.IME_ACTION_DONE);
            clickPositive();
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("operator-password");
            clickPositive();
            // Waited for, because the change completes on the store's threads after the dialog
            // closes.
            StandInSession.await(() -> signsIn("olivia@example.com"));
            assertFalse(signsIn("operator@example.com"));
        }
    }

    @Test
    public void anAvatarTakenWithTheCameraShows() throws Exception {
        StandInSession.signIn();
        Camera.install(RuntimeEnvironment.getApplication());
        // The main screen connects the socket, which the upload goes through
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class).setup()) {
            final UserProfileActivity activity = controller.get();
            // The profile is loaded once its phone number enables 2FA
            StandInSession.await(() -> CrispSocket.isSocketConnected() && activity.findViewById(R.id.tfa_enable_button).isEnabled());

            activity.findViewById(R.id.avatar_button).performClick();
            activity.findViewById(R.id.bottomsheet_attachment_take_photo_button).performClick();
            // Confirms the dialog the take-photo button raises before Camera.takePhoto delivers
            // the photo.
            clickPositive();
            Camera.takePhoto(activity);
            // The placeholder has a background, the loaded avatar none
            final ImageView avatar = activity.findViewById(R.id.avatar_img);
            // Only the loaded avatar meets both conditions: no background, and a drawable set.
            StandInSession.await(() -> avatar.getBackground() == null && avatar.getDrawable() != null);
        }
    }

    /**
     * Whether the stand-in takes the address and the operator's password at sign-in.
     */
    private static boolean signsIn(String email) {
        // Builds a fresh Retrofit client on the server's URL with the app's Gson setup and posts a
        // login with the operator's password. isSuccessful is true only for a 2xx response.
        // CrispStore's session is left untouched.
        try {
            return new Retrofit.Builder().baseUrl(System.getProperty("crisp.api.url")).addConverterFactory(GsonConverterFactory.create(GsonUtils.get()))
                    .build().create(CrispAPIService.class).login(new CrispAPILoginBody(email, "operator-password")).execute().isSuccessful();
        } catch (IOException e) {
            // Network failure is rethrown unchecked so the helper can run inside await's
            // BooleanSupplier.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Presses the positive button of the most recently shown dialog, then idles the main looper so
     * its handler, and any dialog it opens, has run before the caller continues.
     */
    static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
