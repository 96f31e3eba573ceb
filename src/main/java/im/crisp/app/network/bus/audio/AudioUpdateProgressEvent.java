/*
 * Periodic bus event that carries the current playback position of a URI.
 */
package im.crisp.app.network.bus.audio;

import android.net.Uri;

import androidx.annotation.NonNull;

public final class AudioUpdateProgressEvent extends AudioEvent {

    /**
     * Read from ExoPlayer's current position, in milliseconds, about every 200 ms while playing.
     */
    private final long position;

    public AudioUpdateProgressEvent(@NonNull Uri uri, long position) {
        super(uri);
        this.position = position;
    }

    public final long getPosition() {
        return position;
    }

}
