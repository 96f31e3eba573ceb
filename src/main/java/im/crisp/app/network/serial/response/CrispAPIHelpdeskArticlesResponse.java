package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.helpdesk.CrispAPIHelpdeskArticleData;
import im.crisp.app.network.serial.reason.CrispAPIHelpdeskArticlesReason;

import java.util.List;

/** Response to a helpdesk articles list. */
@SuppressWarnings("unused")
public final class CrispAPIHelpdeskArticlesResponse extends CrispAPIResponse<
        CrispAPIHelpdeskArticlesReason,
        List<CrispAPIHelpdeskArticleData>> {
}
