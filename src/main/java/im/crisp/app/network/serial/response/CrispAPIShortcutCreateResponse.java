package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutCreateData;
import im.crisp.app.network.serial.reason.CrispAPIShortcutCreateReason;

/** Response to a shortcut creation. */
@SuppressWarnings("unused")
public final class CrispAPIShortcutCreateResponse extends CrispAPIResponse<
        CrispAPIShortcutCreateReason,
        CrispAPIShortcutCreateData> {
}
