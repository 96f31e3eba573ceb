/*
 * Request body holding one verify string, set once by the constructor and read by no getter.
 */
package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;

public final class CrispAPIUserAccountDeleteBody extends CrispAPIBody {

    private final String verify;

    public CrispAPIUserAccountDeleteBody(@NonNull String verify) {
        this.verify = verify;
    }
}
