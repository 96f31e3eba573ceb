/*
 * Bus event that AudioPlayer posts when the player enters the idle state for its URI.
 */
package im.crisp.app.network.bus.audio;

import android.net.Uri;

import androidx.annotation.NonNull;

public final class AudioStopEvent extends AudioEvent {

    public AudioStopEvent(@NonNull Uri uri) {
        super(uri);
    }

}
