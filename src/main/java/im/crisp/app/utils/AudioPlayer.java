/*
 * Singleton wrapper around one ExoPlayer that plays one URI at a time and reports its state on the
 * default EventBus. The listener turns playback state changes into buffering, ready, stop and end
 * events. While playing, it schedules a timer task that posts the position every 200 ms on the UI
 * thread. play swaps the media only when given a new URI, and pause acts only on the current one.
 * release frees the player, after which getInstance builds a new one.
 */
package im.crisp.app.utils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import im.crisp.app.CrispApplication;
import im.crisp.app.network.bus.audio.AudioBufferingEvent;
import im.crisp.app.network.bus.audio.AudioEndEvent;
import im.crisp.app.network.bus.audio.AudioIsPlayingChangedEvent;
import im.crisp.app.network.bus.audio.AudioReadyEvent;
import im.crisp.app.network.bus.audio.AudioStopEvent;
import im.crisp.app.network.bus.audio.AudioUpdateProgressEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public final class AudioPlayer {

    private static final int UPDATE_PROGRESS_INTERVAL_MS = 200;

    /**
     * Shared instance, rebuilt by getInstance when it is absent or its player has been released.
     */
    private static AudioPlayer audioPlayer;

    /**
     * One timer thread runs each progress task in turn; tasks are cancelled and replaced, the
     * timer is kept.
     */
    private final Timer updateProgressTimer = new Timer();
    private final Player.Listener playerListener = new Player.Listener() {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    EventBus.getDefault().post(new AudioBufferingEvent(currentUri));
                    break;

                case Player.STATE_READY:
                    EventBus.getDefault().post(new AudioReadyEvent(currentUri));
                    break;

                case Player.STATE_IDLE:
                    EventBus.getDefault().post(new AudioStopEvent(currentUri));
                    break;

                case Player.STATE_ENDED:
                    if (updateProgressTimerTask != null) {
                        updateProgressTimerTask.cancel();
                    }
                    // Pausing and seeking to the default position keep the ended item loaded, so a
                    // later play with the same URI restarts it from the beginning instead of
                    // staying ended.
                    mediaPlayer.pause();
                    mediaPlayer.seekToDefaultPosition();

                    EventBus.getDefault().post(new AudioEndEvent(currentUri));
                    break;
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // The playing-state event is posted before the progress timer is started or cancelled.
            EventBus.getDefault().post(new AudioIsPlayingChangedEvent(currentUri, isPlaying));
            if (isPlaying) {
                if (updateProgressTimerTask != null) {
                    updateProgressTimerTask = null;
                }
                updateProgressTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        // Timer tasks run on the timer's own thread, so the player is read and the
                        // event posted on the UI thread; the null check covers a release that
                        // cleared the player in between.
                        CrispApplication.runOnUIThread(() -> {
                            if (mediaPlayer != null) {
                                EventBus.getDefault().post(new AudioUpdateProgressEvent(currentUri, mediaPlayer.getCurrentPosition()));
                            }
                        });
                    }

                };

                // First run is immediate, then every 200 ms; e.g. one second of playback yields
                // about six progress events.
                updateProgressTimer.schedule(updateProgressTimerTask, 0, UPDATE_PROGRESS_INTERVAL_MS);
            } else {
                if (updateProgressTimerTask != null) {
                    // Cancelling stops further runs; a run that has already posted to the UI
                    // thread still delivers its event.
                    updateProgressTimerTask.cancel();
                }
            }
        }
    };

    @Nullable
    private ExoPlayer mediaPlayer;
    private TimerTask updateProgressTimerTask;
    private Uri currentUri;
    private MediaItem currentMediaItem;

    private AudioPlayer(Context context) {
        mediaPlayer = new ExoPlayer.Builder(context).build();
        // The listener is attached once per player and detached in release.
        mediaPlayer.addListener(playerListener);
    }

    public static AudioPlayer getInstance(Context context) {
        // A released instance has a null player and is rebuilt here; the context is used only when
        // building a new player.
        if (audioPlayer == null || audioPlayer.mediaPlayer == null) {
            audioPlayer = new AudioPlayer(context);
        }
        return audioPlayer;
    }

    public void play(Uri uri) {
        // A MediaItem built from the same URI compares equal to the stored one, so the loaded item
        // resumes without being prepared again.
        if (MediaItem.fromUri(uri).equals(currentMediaItem)) {
            mediaPlayer.play();
        } else {
            // A different URI replaces the item: stop and clear the old one, record the new URI
            // and item, start automatically once ready, then prepare.
            mediaPlayer.stop();
            mediaPlayer.clearMediaItems();
            currentUri = uri;
            currentMediaItem = MediaItem.fromUri(uri);
            mediaPlayer.setMediaItem(currentMediaItem);
            mediaPlayer.setPlayWhenReady(true);
            mediaPlayer.prepare();
        }
    }

    public void pause(Uri uri) {
        // Requests for any URI other than the current one are ignored.
        if (MediaItem.fromUri(uri).equals(currentMediaItem)) {
            mediaPlayer.pause();
        }
    }

    /**
     * Works on the static instance rather than this: it cancels progress updates, detaches the
     * listener, releases the player and clears it, so getInstance will create a new one.
     */
    public void release() {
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

}
