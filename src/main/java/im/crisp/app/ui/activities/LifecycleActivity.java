/*
 * Registers with the default EventBus between onStart and onStop, so subscriber methods, onLogout
 * included, run only while the activity is started. It also keeps the latest alert dialog reported
 * through onAlertDialogShown so that onDestroy can dismiss it.
 */
package im.crisp.app.ui.activities;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import im.crisp.app.network.bus.LogoutEvent;
import im.crisp.app.ui.fragments.dialog.OnAlertDialogShownListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base activity of the app: tells whether it is resumed, dismisses the last dialog it was shown
 * when destroyed, and receives the store's events while started (subclasses may add their own
 * {@link Subscribe} methods); on logout it sends the user to sign in.
 */
public abstract class LifecycleActivity extends AppCompatActivity implements OnAlertDialogShownListener {

    @Nullable
    private AlertDialog alertDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // register scans the runtime class, so subclass @Subscribe methods are found too, and
        // onLogout keeps the scan from finding none, which EventBus rejects.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering in onStop means a stopped activity receives no events and the bus no
        // longer references it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would leak this activity's window.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    public boolean isActivityResumed() {
        // True only between onResume and onPause.
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    @Override
    public void onAlertDialogShown(@NonNull AlertDialog dialog) {
        // Only the latest dialog is kept; an earlier one stops being tracked.
        alertDialog = dialog;
    }

    /**
     * The session is gone: the task is replaced by the sign-in screen, which says why.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        final Intent intent = new Intent(this, SigninActivity.class);
        intent.putExtra(SigninActivity.LOGGED_OUT_EXTRA, true);
        // CLEAR_TASK takes effect only together with NEW_TASK; together they finish every activity
        // in the task, this one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
