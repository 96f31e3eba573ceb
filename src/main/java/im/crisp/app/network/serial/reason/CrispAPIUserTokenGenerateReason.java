/*
 * Adds "generated" (17) to the generic reasons and treats it as a success with no message.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

public final class CrispAPIUserTokenGenerateReason extends CrispAPIReason {
	public static final int GENERATED_CODE = 17;
	private static final String GENERATED_VALUE = "generated";

	public CrispAPIUserTokenGenerateReason(String value) {
		super(value);

		// Runs only after the generic lookup failed; a null value fails equals and keeps
		// UNKNOWN_CODE.
		if ((super.code == CrispAPIReason.UNKNOWN_CODE) && CrispAPIUserTokenGenerateReason.GENERATED_VALUE.equals(value)) {
			super.code = CrispAPIUserTokenGenerateReason.GENERATED_CODE;
		}
	}

	public CrispAPIUserTokenGenerateReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		switch (this.code) {
			// Success
			case CrispAPIUserTokenGenerateReason.GENERATED_CODE:
				return null;

			default:
				return super.getLocalized(context);
		}
	}
}
