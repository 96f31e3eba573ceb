/*
 * Request body holding one email string, set once by the constructor and read by no getter.
 */
package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;

public final class CrispAPIRecoverBody extends CrispAPIBody {

    private final String email;

    public CrispAPIRecoverBody(@NonNull String email) {
        this.email = email;
    }
}
