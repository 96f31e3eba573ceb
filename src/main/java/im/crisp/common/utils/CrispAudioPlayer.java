/*
 * Plays one audio URI at a time through a single shared ExoPlayer and reports its state to one
 * listener. getInstance hands out the process-wide instance, rebuilding the player after release
 * has dropped it. play either resumes the current item or replaces it, while attachListener and
 * detachListener let a view bind to playback only when its URI is the current one. Player
 * callbacks reach the listener on the UI thread, and while playing a timer pushes the position
 * every 200 ms.
 */
package im.crisp.common.utils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class CrispAudioPlayer {

    private static final int UPDATE_PROGRESS_INTERVAL_MS = 200;

    private final Timer updateProgressTimer = new Timer();
    /**
     * Held weakly so the singleton does not keep a discarded view alive; once it is collected,
     * getListener returns null and callbacks are skipped.
     */
    private WeakReference<EventListener> currentListener;
    private ExoPlayer mediaPlayer;
    private MediaItem currentMediaItem;
    private TimerTask updateProgressTimerTask;
    private static CrispAudioPlayer audioPlayer;

    private CrispAudioPlayer(@NonNull final Context context) {
        mediaPlayer = new ExoPlayer.Builder(context).build();
        mediaPlayer.addListener(playerListener);
    }

    public static CrispAudioPlayer getInstance(@NonNull final Context context) {
        // release nulls mediaPlayer but keeps the instance, so this check builds a fresh player on
        // the next call.
        if (audioPlayer == null || audioPlayer.mediaPlayer == null) {
            audioPlayer = new CrispAudioPlayer(context);
        }
        return audioPlayer;
    }

    public void play(@NonNull final Uri uri, @NonNull final EventListener listener) {
        final MediaItem mediaItem = MediaItem.fromUri(uri);
        // MediaItem equality decides whether this URI is already loaded; a repeat call resumes
        // without reloading and keeps the existing listener instead of the one passed in.
        if (mediaItem.equals(currentMediaItem)) {
            mediaPlayer.play();
        } else {
            // Stopping and clearing discards the previous item before the new one is set;
            // playWhenReady makes playback start as soon as prepare has buffered enough.
            mediaPlayer.stop();
            mediaPlayer.clearMediaItems();
            currentListener = new WeakReference<>(listener);
            currentMediaItem = mediaItem;


            mediaPlayer.setMediaItem(mediaItem);
            mediaPlayer.setPlayWhenReady(true);
            mediaPlayer.prepare();
        }
    }

    public void pause(@NonNull final Uri uri) {
        final MediaItem mediaItem = MediaItem.fromUri(uri);
        if (mediaItem.equals(currentMediaItem)) {
            mediaPlayer.pause();
        }
    }

    public void attachListener(@NonNull final Uri uri, @NonNull final EventListener listener) {
        final MediaItem mediaItem = MediaItem.fromUri(uri);
        if (mediaItem.equals(currentMediaItem)) {
            currentListener = new WeakReference<>(listener);
            // A newly attached view missed earlier callbacks, so it is brought up to date with the
            // current state, the playing flag and, if playing, progress updates.
            dispatchPlaybackStateChanged(mediaPlayer.getPlaybackState(), listener);
            final boolean isPlaying = mediaPlayer.isPlaying();
            listener.onIsPlayingChanged(isPlaying);
            if (isPlaying) {
                initProgressUpdate(listener);
            }
        } else {
            // A view for any other URI is told its playback ended so it shows a stopped state.
            resetListener(listener);
        }
    }

    public void detachListener(@NonNull final Uri uri, @NonNull final EventListener listener) {
        final MediaItem mediaItem = MediaItem.fromUri(uri);
        if (mediaItem.equals(currentMediaItem)) {
            cancelProgressUpdate();
            resetListener(listener);
            // Only a view for the current URI clears the listener; detaching with another URI does
            // nothing.
            currentListener = null;
        }
    }

    /**
     * Only the player is released; the instance object stays for getInstance to reuse.
     */
    public static void release() {
        if (audioPlayer != null) {
            audioPlayer.cancelProgressUpdate();
            if (audioPlayer.mediaPlayer != null) {
                audioPlayer.mediaPlayer.removeListener(audioPlayer.playerListener);
                audioPlayer.mediaPlayer.release();
                audioPlayer.mediaPlayer = null;
            }
        }
    }

    @Nullable
    private EventListener getListener() {
        if (currentListener != null) {
            return currentListener.get();
        }
        return null;
    }

    private void resetListener(@NonNull final EventListener listener) {
        // STATE_ENDED is reused as the idle look for a view that is not playing.
        dispatchPlaybackStateChanged(Player.STATE_ENDED, listener);
    }

    private void dispatchPlaybackStateChanged(final int playbackState) {
        final EventListener listener = getListener();
        if (listener != null) {
            // The listener is read on the calling thread and the callback then runs later on the
            // UI thread.
            ThreadUtils.runOnUIThread(() -> dispatchPlaybackStateChanged(playbackState, listener));
        }
    }

    private void dispatchPlaybackStateChanged(final int playbackState, @NonNull final EventListener listener) {
        // Any other state value is ignored.
        switch (playbackState) {
            case Player.STATE_READY:
                listener.onReady();
                break;
            case Player.STATE_ENDED:
                listener.onEnd();
                break;
            case Player.STATE_BUFFERING:
                listener.onBuffering();
                break;
            case Player.STATE_IDLE:
                listener.onStop();
                break;
        }
    }

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(final int playbackState) {
            // On end the player pauses and rewinds to the default position, so a later play call
            // on the same URI starts over instead of staying ended.
            if (playbackState == Player.STATE_ENDED) {
                cancelProgressUpdate();
                mediaPlayer.pause();
                mediaPlayer.seekToDefaultPosition();
            }
            dispatchPlaybackStateChanged(playbackState);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            final EventListener listener = getListener();
            if (listener != null) {
                ThreadUtils.runOnUIThread(() -> listener.onIsPlayingChanged(isPlaying));
                if (isPlaying) {
                    initProgressUpdate(listener);
                } else {
                    cancelProgressUpdate();
                }
            }
        }
    };

    private void initProgressUpdate(@NonNull final EventListener listener) {
        // Cancelling first keeps at most one progress task scheduled.
        cancelProgressUpdate();
        updateProgressTimerTask = new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUIThread(() -> {
                    // Checked on the UI thread because release may null the player between the
                    // tick and this post running.
                    if (mediaPlayer != null) {
                        listener.onUpdateProgress(mediaPlayer.getCurrentPosition());
                    }
                });
            }
        };
        // The first tick runs at once, then every 200 ms; the Timer thread only posts work to the
        // UI thread.
        updateProgressTimer.schedule(updateProgressTimerTask, 0, UPDATE_PROGRESS_INTERVAL_MS);
    }

    private void cancelProgressUpdate() {
        if (updateProgressTimerTask != null) {
            updateProgressTimerTask.cancel();
            updateProgressTimerTask = null;
        }
    }

    /**
     * Callbacks arrive on the UI thread, except those made directly from attachListener and
     * resetListener, which run on the caller's thread.
     */
    public interface EventListener {
        void onReady();
        void onEnd();
        void onBuffering();
        void onStop();
        void onIsPlayingChanged(boolean isPlaying);
        void onUpdateProgress(final long progress);
    }
}
