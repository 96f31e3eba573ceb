/*
 * Keeps one ExoPlayer for the whole process and plays one audio URI at a time. It forwards the
 * player's state changes to a weakly held listener on the UI thread. play() either resumes the
 * current item or stops, clears and loads a new one, replacing the listener; pause() acts only
 * when the URI matches the current item. While audio is playing, a Timer task reports the position
 * every 200 ms. release() frees the ExoPlayer, and after that getInstance builds a new one.
 */
package im.crisp.client.internal.utils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class CrispAudioPlayer {
    public interface EventListener {
        void onReady();

        void onStop();

        void onEnd();

        void onIsPlayingChanged(boolean isPlaying);

        void onBuffering();

        void onUpdateProgress(long progress);
    }

    private final static int UPDATE_PROGRESS_INTERVAL_MS = 200;
    private static CrispAudioPlayer audioPlayer;
    /**
     * Held weakly, so the singleton does not keep the listener reachable; once it is collected,
     * getListener returns null and every callback is skipped.
     */
    private WeakReference<EventListener> currentListener;
    /**
     * Items built by MediaItem.fromUri from the same URI compare equal, so this decides between
     * resuming and reloading.
     */
    private MediaItem currentMediaItem;
    private ExoPlayer mediaPlayer;
    /**
     * The Timer runs tasks on its own background thread, which is why each progress report is
     * posted to the UI thread.
     */
    private final Timer updateProgressTimer = new Timer();
    private TimerTask updateProgressTimerTask;

    private CrispAudioPlayer(final @NonNull Context context) {
        mediaPlayer = new ExoPlayer.Builder(context).build();
        mediaPlayer.addListener(playerListener);
    }

    public static CrispAudioPlayer getInstance(final @NonNull Context context) {
        // Also rebuilds after release(), which sets mediaPlayer to null but leaves the static
        // instance in place.
        if (audioPlayer == null || audioPlayer.mediaPlayer == null) {
            audioPlayer = new CrispAudioPlayer(context);
        }
        return audioPlayer;
    }

    public void play(final @NonNull Uri fileURL, final @NonNull EventListener listener) {
        final MediaItem mediaItem = MediaItem.fromUri(fileURL);
        // Same URI: resume without preparing again; the listener passed in this call is not stored
        // in this branch.
        if (mediaItem.equals(currentMediaItem)) {
            mediaPlayer.play();
        } else {
            mediaPlayer.stop();
            mediaPlayer.clearMediaItems();
            currentListener = new WeakReference<>(listener);
            currentMediaItem = mediaItem;
            mediaPlayer.setMediaItem(currentMediaItem);
            // Playback starts by itself once prepare() brings the player to STATE_READY.
            mediaPlayer.setPlayWhenReady(true);
            mediaPlayer.prepare();
        }
    }

    public void pause(final @NonNull Uri fileURL) {
        final MediaItem mediaItem = MediaItem.fromUri(fileURL);
        if (mediaItem.equals(currentMediaItem)) {
            mediaPlayer.pause();
        }
    }

    /**
     * Cancels the progress task and detaches the player listener before releasing, so no further
     * callbacks arrive; the nulled mediaPlayer makes the next getInstance create a new player.
     */
    public static void release() {
        if (audioPlayer != null) {
            if (audioPlayer.updateProgressTimerTask != null) {
                audioPlayer.updateProgressTimerTask.cancel();
            }
            if (audioPlayer.mediaPlayer != null) {
                audioPlayer.mediaPlayer.removeListener(audioPlayer.playerListener);
                audioPlayer.mediaPlayer.release();
                audioPlayer.mediaPlayer = null;
            }
        }
    }

    private EventListener getListener() {
        return currentListener != null ? currentListener.get() : null;
    }

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            final EventListener listener = getListener();
            switch (playbackState) {
                case Player.STATE_IDLE:
                    if (listener != null) ThreadUtils.runOnUIThread(listener::onStop);
                    break;
                case Player.STATE_BUFFERING:
                    if (listener != null) ThreadUtils.runOnUIThread(listener::onBuffering);
                    break;
                case Player.STATE_READY:
                    if (listener != null) ThreadUtils.runOnUIThread(listener::onReady);
                    break;
                case Player.STATE_ENDED:
                    // Stops progress reports and rewinds to the default position, so a later
                    // play() with the same URI, which only calls play(), starts again from the
                    // beginning.
                    if (updateProgressTimerTask != null) updateProgressTimerTask.cancel();
                    mediaPlayer.pause();
                    mediaPlayer.seekToDefaultPosition();
                    if (listener != null) ThreadUtils.runOnUIThread(listener::onEnd);
                    break;
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            final EventListener listener = getListener();
            if (listener != null) {
                ThreadUtils.runOnUIThread(() -> listener.onIsPlayingChanged(isPlaying));
                if (isPlaying) {
                    if (updateProgressTimerTask != null) updateProgressTimerTask = null;
                    updateProgressTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // getCurrentPosition runs inside the posted lambda, so the position is
                            // read on the main thread.
                            ThreadUtils.runOnUIThread(() -> listener.onUpdateProgress(mediaPlayer.getCurrentPosition()));
                        }
                    };
                    // Delay 0 sends the first report at once, then one every 200 ms; a cancelled
                    // TimerTask cannot be scheduled again, so a new task is made on each start.
                    updateProgressTimer.schedule(updateProgressTimerTask, 0, UPDATE_PROGRESS_INTERVAL_MS);
                } else if (updateProgressTimerTask != null) {
                    updateProgressTimerTask.cancel();
                }
            }
        }
    };
}
