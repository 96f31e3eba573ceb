/*
 * Checks two behaviours that FormActivity inherits from KeyboardAwareActivity. A posted
 * LogoutEvent must lead to a started SigninActivity intent that carries LOGGED_OUT_EXTRA. Window
 * insets dispatched on the decor view must turn into keyboard visibility callbacks, each state
 * change reported once. Each test builds its own activity through setup(), so it is created,
 * started and resumed before anything is posted or dispatched.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import im.crisp.app.R;
import im.crisp.app.network.bus.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleActivityTest {
    /**
     * The smallest activity that gives the inherited behaviour a theme and a content view,
     * recording every visibility callback in arrival order.
     */
    public static class FormActivity extends KeyboardAwareActivity {
        final List<Boolean> keyboardChanges = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTheme(R.style.Theme_Crisp_NoActionBar);
            setContentView(new FrameLayout(this));
            // Listeners are bound only once the content view is set, and keyboardChanges is filled
            // only through callbacks reaching onKeyboardVisibilityChanged.
            bindUIListeners();
        }

        @Override
        protected void onKeyboardVisibilityChanged(boolean visible) {
            keyboardChanges.add(visible);
        }
    }

    @Test
    public void logoutSendsTheUserToSignInSayingWhy() {
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();
        EventBus.getDefault().post(new LogoutEvent());
        // Runs the tasks queued on the main looper, so a start triggered by the event has happened
        // before the started intent is read.
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(SigninActivity.LOGGED_OUT_EXTRA, false));
    }

    @Test
    public void keyboardShowAndHideAreReportedOnce() {
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();
        View decorView = activity.getWindow().getDecorView();
        WindowInsetsCompat keyboard = new WindowInsetsCompat.Builder()
                .setVisible(WindowInsetsCompat.Type.ime(), true).build();

        // The same insets with the keyboard visible are dispatched twice, but only one true may be
        // recorded. A repeated state is not a change.
        ViewCompat.dispatchApplyWindowInsets(decorView, keyboard);
        ViewCompat.dispatchApplyWindowInsets(decorView, keyboard);
        // An empty Builder has the ime type not visible, so this dispatch must add exactly one
        // false, giving [true, false].
        ViewCompat.dispatchApplyWindowInsets(decorView, new WindowInsetsCompat.Builder().build());
        assertEquals(List.of(true, false), activity.keyboardChanges);
    }
}
