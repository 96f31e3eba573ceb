/*
 * Adds "issued" (21) to the generic reasons and treats it as a success with no message.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

public final class CrispAPIWebsiteConnectEndpointsReason extends CrispAPIReason {
	public static final int ISSUED_CODE = 21;
	private static final String ISSUED_VALUE = "issued";

	public CrispAPIWebsiteConnectEndpointsReason(String value) {
		super(value);

		// Applied only when the generic lookup found nothing; a null value fails equals and keeps
		// UNKNOWN_CODE.
		if ((super.code == CrispAPIReason.UNKNOWN_CODE) && CrispAPIWebsiteConnectEndpointsReason.ISSUED_VALUE.equals(value)) {
			super.code = CrispAPIWebsiteConnectEndpointsReason.ISSUED_CODE;
		}
	}

	public CrispAPIWebsiteConnectEndpointsReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		switch (this.code) {
			// Success
			case CrispAPIWebsiteConnectEndpointsReason.ISSUED_CODE:
				return null;

			default:
				return super.getLocalized(context);
		}
	}
}
