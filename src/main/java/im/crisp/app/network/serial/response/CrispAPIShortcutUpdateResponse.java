package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIShortcutUpdateReason;

/** Response to a shortcut update. */
@SuppressWarnings("unused")
public final class CrispAPIShortcutUpdateResponse extends CrispAPIResponse<
        CrispAPIShortcutUpdateReason,
        CrispAPIEmptyData> {
}
