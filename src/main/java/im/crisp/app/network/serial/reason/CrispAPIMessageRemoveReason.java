/*
 * Message-remove reason using only the shared message and base resolution, with no strings of its
 * own.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIMessageRemoveReason extends CrispAPIMessageReason {

    public CrispAPIMessageRemoveReason(int code) {
        super(code);
    }

    public CrispAPIMessageRemoveReason(@Nullable String value) {
        super(value);
    }

}
