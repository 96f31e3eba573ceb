package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;
import im.crisp.app.network.serial.reason.CrispAPIFilterReason;

import java.util.List;

/** Response to a conversation filters list. */
@SuppressWarnings("unused")
public final class CrispAPIFiltersResponse extends CrispAPIResponse<
        CrispAPIFilterReason,
        List<CrispAPIOtherFilterData>> {
}
