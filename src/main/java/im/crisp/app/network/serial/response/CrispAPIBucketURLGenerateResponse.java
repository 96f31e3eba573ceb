package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIBucketURLGenerateReason;

/** Response to a bucket URL generation; the URL itself comes through the socket. */
@SuppressWarnings("unused")
public final class CrispAPIBucketURLGenerateResponse extends CrispAPIResponse<
        CrispAPIBucketURLGenerateReason,
        CrispAPIEmptyData> {
}
