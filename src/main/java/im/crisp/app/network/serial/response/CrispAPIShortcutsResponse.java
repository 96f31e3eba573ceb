package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsReason;

import java.util.List;

/** Response to a shortcuts list. */
@SuppressWarnings("unused")
public final class CrispAPIShortcutsResponse extends CrispAPIResponse<
        CrispAPIShortcutsReason,
        List<CrispAPIShortcutData>> {
}
