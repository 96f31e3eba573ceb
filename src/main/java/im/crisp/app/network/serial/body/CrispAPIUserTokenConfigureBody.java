/*
 * Request body holding one secret string, set once by the constructor and read by no getter.
 */
package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;

public final class CrispAPIUserTokenConfigureBody extends CrispAPIBody {

    private final String secret;

    public CrispAPIUserTokenConfigureBody(@NonNull String secret) {
        this.secret = secret;
    }
}
