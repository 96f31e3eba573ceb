package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.reason.CrispAPILoginReason;

/** Response to a login. */
@SuppressWarnings("unused")
public final class CrispAPILoginResponse extends CrispAPIResponse<
        CrispAPILoginReason,
        CrispAPILoginData> {
}
