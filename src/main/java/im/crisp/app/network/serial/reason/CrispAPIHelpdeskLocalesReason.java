/*
 * Reason type for helpdesk locales results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIHelpdeskLocalesReason extends CrispAPIReason {

    public CrispAPIHelpdeskLocalesReason(int code) {
        super(code);
    }

    public CrispAPIHelpdeskLocalesReason(@Nullable String value) {
        super(value);
    }

}
