/*
 * Bus event that carries the player's playing state for a URI.
 */
package im.crisp.app.network.bus.audio;

import android.net.Uri;

import androidx.annotation.NonNull;

public final class AudioIsPlayingChangedEvent extends AudioEvent {

    /**
     * Holds the new playing flag as given by AudioPlayer (true once playback runs), not whether it
     * differs from before.
     */
    private final boolean isPlayingChanged;

    public AudioIsPlayingChangedEvent(@NonNull Uri uri, boolean isPlayingChanged) {
        super(uri);
        this.isPlayingChanged = isPlayingChanged;
    }

    public final boolean isPlayingChanged() {
        return isPlayingChanged;
    }

}
