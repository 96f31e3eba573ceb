package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIUserTokenGenerateData;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenGenerateReason;

/** Response to a user token generation. */
@SuppressWarnings("unused")
public final class CrispAPIUserTokenGenerateResponse extends CrispAPIResponse<
        CrispAPIUserTokenGenerateReason,
        CrispAPIUserTokenGenerateData> {
}
