/*
 * Adds "email_sent" (15) and "account_not_found" (-37) to the generic reasons, tried only when the
 * generic lookup gives UNKNOWN_CODE, and maps them to null and a recovery-specific error message.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import im.crisp.app.R;

import java.util.Arrays;
import java.util.List;

public final class CrispAPIRecoverReason extends CrispAPIReason {
	public static final int EMAIL_SENT_CODE = 15;
	private static final String EMAIL_SENT_VALUE = "email_sent";

	public static final int ACCOUNT_NOT_FOUND_CODE = -37;
	private static final String ACCOUNT_NOT_FOUND_VALUE = "account_not_found";

	/**
	 * Parallel to recoverValues: the index found in that list selects the code here.
	 */
	private static final List<Integer> recoverCodes = Arrays.asList(
			CrispAPIRecoverReason.EMAIL_SENT_CODE, CrispAPIRecoverReason.ACCOUNT_NOT_FOUND_CODE
	);
	private static final List<String> recoverValues = Arrays.asList(
			CrispAPIRecoverReason.EMAIL_SENT_VALUE, CrispAPIRecoverReason.ACCOUNT_NOT_FOUND_VALUE
	);

	public CrispAPIRecoverReason(String value) {
		super(value);

		// A string that matched a generic value keeps its generic code; an unmatched string that
		// also misses recoverValues stays UNKNOWN_CODE.
		if (super.code == CrispAPIReason.UNKNOWN_CODE) {
			int index;

			index = CrispAPIRecoverReason.recoverValues.indexOf(value);
			this.code = (index != -1) ? CrispAPIRecoverReason.recoverCodes.get(index) : CrispAPIReason.UNKNOWN_CODE;
		}
	}

	public CrispAPIRecoverReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		switch (this.code) {
			case CrispAPIRecoverReason.ACCOUNT_NOT_FOUND_CODE:
				return context.getString(R.string.recovery_step1_error_not_found);

			// Success
			case CrispAPIRecoverReason.EMAIL_SENT_CODE:
				return null;

			default:
				return super.getLocalized(context);
		}
	}
}
