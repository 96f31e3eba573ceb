/*
 * Base bus event that carries the media URI each audio playback event refers to; subclasses add
 * their own state.
 */
package im.crisp.app.network.bus.audio;

import android.net.Uri;

import androidx.annotation.NonNull;

import im.crisp.app.network.bus.BusEvent;

@SuppressWarnings("unused")
public class AudioEvent extends BusEvent {

    @NonNull
    private final Uri uri;

    /**
     * Protected, so instances are built through subclasses or from within this package.
     */
    protected AudioEvent(@NonNull Uri uri) {
        this.uri = uri;
    }

    @NonNull
    public final Uri getUri() {
        return uri;
    }

}
