package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIShortcutDeleteReason;

/** Response to a shortcut deletion. */
@SuppressWarnings("unused")
public final class CrispAPIShortcutDeleteResponse extends CrispAPIResponse<
        CrispAPIShortcutDeleteReason,
        CrispAPIEmptyData> {
}
