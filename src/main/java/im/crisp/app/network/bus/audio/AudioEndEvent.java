/*
 * Bus event that AudioPlayer posts when playback of its URI reaches the end.
 */
package im.crisp.app.network.bus.audio;

import android.net.Uri;

import androidx.annotation.NonNull;

public final class AudioEndEvent extends AudioEvent {

    public AudioEndEvent(@NonNull Uri uri) {
        super(uri);
    }

}
