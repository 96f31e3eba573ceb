/*
 * Bus event that AudioPlayer posts when the player for its URI becomes ready to play.
 */
package im.crisp.app.network.bus.audio;

import android.net.Uri;

import androidx.annotation.NonNull;

public final class AudioReadyEvent extends AudioEvent {

    public AudioReadyEvent(@NonNull Uri uri) {
        super(uri);
    }

}
