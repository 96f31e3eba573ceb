/*
 * Bus event that AudioPlayer posts when playback of its URI starts buffering.
 */
package im.crisp.app.network.bus.audio;

import android.net.Uri;

import androidx.annotation.NonNull;

public final class AudioBufferingEvent extends AudioEvent {

    public AudioBufferingEvent(@NonNull Uri uri) {
        super(uri);
    }

}
