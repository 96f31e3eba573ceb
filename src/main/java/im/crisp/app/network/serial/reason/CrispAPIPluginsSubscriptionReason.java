/*
 * Reason type for plugins subscription results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIPluginsSubscriptionReason extends CrispAPIReason {

    public CrispAPIPluginsSubscriptionReason(int code) {
        super(code);
    }

    public CrispAPIPluginsSubscriptionReason(@Nullable String value) {
        super(value);
    }

}
