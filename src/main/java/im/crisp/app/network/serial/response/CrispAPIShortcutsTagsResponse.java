package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.reason.CrispAPIShortcutsTagsReason;

import java.util.List;

/** Response to a shortcuts tags list. */
@SuppressWarnings("unused")
public final class CrispAPIShortcutsTagsResponse extends CrispAPIResponse<
        CrispAPIShortcutsTagsReason,
        List<String>> {
}
