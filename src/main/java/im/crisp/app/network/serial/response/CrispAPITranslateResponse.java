package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPITranslateReason;

/** Response to a translation request; the text comes through the socket. */
@SuppressWarnings("unused")
public final class CrispAPITranslateResponse extends CrispAPIResponse<
        CrispAPITranslateReason,
        CrispAPIEmptyData> {
}
