/*
 * Each static method forwards one call to an Android or library constructor or setter and returns
 * its result unchanged. There is no shared state and no required call order. The RequiresApi
 * annotations only tell lint that callers must check the SDK level first; none of these methods
 * checks it itself.
 */
package im.crisp.app.utils;

import android.app.NotificationChannel;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import im.crisp.app.ui.activities.RecoveryStep1Activity;
import im.crisp.app.ui.activities.SigninActivity;

public final class ApiModelHelper {

    /**
     * The NotificationChannel class is absent below API 26, so callers must guard this call with
     * an SDK check.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    public static NotificationChannel createNotificationChannel(@NonNull String id, @Nullable CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * The MediaRecorder constructor that takes a Context exists only from API 31.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    @NonNull
    public static MediaRecorder createMediaRecorder(@NonNull Context context) {
        return new MediaRecorder(context);
    }

    public static void empty() {
    }

    /**
     * Returns the service registered for the given class, or null when the activity provides no
     * service of that type.
     */
    public static Object getSystemService(RecoveryStep1Activity recoveryStep1Activity, Class clazz) {
        return recoveryStep1Activity.getSystemService(clazz);
    }

    public static Object getSystemService(SigninActivity signinActivity, Class clazz) {
        return signinActivity.getSystemService(clazz);
    }

    /**
     * The two-argument setProgress exists from API 24. isPlaying is passed as its animate flag, so
     * the thumb moves smoothly only while playback runs.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void setProgress(AppCompatSeekBar seekBar, int position, boolean isPlaying) {
        seekBar.setProgress(position, isPlaying);
    }

    /**
     * View.setOnScrollChangeListener is available only from API 23.
     */
    @RequiresApi(api = 23)
    public static void setOnScrollChangeListener(@NonNull RecyclerView view, @NonNull View.OnScrollChangeListener listener) {
        view.setOnScrollChangeListener(listener);
    }

    /**
     * The boolean asks the indicator to animate from its current value to the new one instead of
     * jumping.
     */
    public static void setProgress(LinearProgressIndicator progressBarSegments, int progress, boolean animateTransition) {
        progressBarSegments.setProgress(progress, animateTransition);
    }
}
