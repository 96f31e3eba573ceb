/*
 * Request body carrying a single verify string, fixed by the constructor and exposed by no getter.
 */
package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;

public final class CrispAPIUserTokenUnconfigureBody extends CrispAPIBody {

    private final String verify;

    public CrispAPIUserTokenUnconfigureBody(@NonNull String verify) {
        this.verify = verify;
    }

}
