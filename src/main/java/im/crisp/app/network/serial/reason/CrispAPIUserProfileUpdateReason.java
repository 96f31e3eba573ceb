/*
 * Adds "invalid_password" (-42) to the generic reasons and maps it to a password input error
 * message.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import im.crisp.app.R;

public final class CrispAPIUserProfileUpdateReason extends CrispAPIReason {
	public static final int INVALID_PASSWORD_CODE = -42;
	private static final String INVALID_PASSWORD_VALUE = "invalid_password";

	public CrispAPIUserProfileUpdateReason(String value) {
		super(value);

		// Runs only when the generic lookup found nothing, and equals on the constant treats a
		// null value as a non-match.
		if ((super.code == CrispAPIReason.UNKNOWN_CODE) && CrispAPIUserProfileUpdateReason.INVALID_PASSWORD_VALUE.equals(value)) {
			super.code = CrispAPIUserProfileUpdateReason.INVALID_PASSWORD_CODE;
		}
	}

	public CrispAPIUserProfileUpdateReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		switch (this.code) {
			case CrispAPIUserProfileUpdateReason.INVALID_PASSWORD_CODE:
				return context.getString(R.string.user_profile_textinput_error_password);

			default:
				return super.getLocalized(context);
		}
	}
}
