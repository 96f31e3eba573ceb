package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.helpdesk.CrispAPIHelpdeskLocaleData;
import im.crisp.app.network.serial.reason.CrispAPIHelpdeskLocalesReason;

import java.util.List;

/** Response to a helpdesk locales list. */
@SuppressWarnings("unused")
public final class CrispAPIHelpdeskLocalesResponse extends CrispAPIResponse<
        CrispAPIHelpdeskLocalesReason,
        List<CrispAPIHelpdeskLocaleData>> {
}
