/*
 * Adds "website_membership_left" (-40) and "billing_card_left" (-41) to the generic reasons, each
 * mapped to its own error message. The string is matched against the generic list first and
 * against this class's parallel lists only when that gives UNKNOWN_CODE. Any other code goes to
 * the base class's getLocalized.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import im.crisp.app.R;

import java.util.Arrays;
import java.util.List;

public final class CrispAPIUserAccountDeleteReason extends CrispAPIReason {
	public static final int WEBSITE_MEMBERSHIP_LEFT_CODE = -40;
	private static final String WEBSITE_MEMBERSHIP_LEFT_VALUE = "website_membership_left";

	public static final int BILLING_CARD_LEFT_CODE = -41;
	private static final String BILLING_CARD_LEFT_VALUE = "billing_card_left";

	/**
	 * Parallel to accountDeleteValues by index, so both lists must change together.
	 */
	private static final List<Integer> accountDeleteCodes = Arrays.asList(
			CrispAPIUserAccountDeleteReason.WEBSITE_MEMBERSHIP_LEFT_CODE, CrispAPIUserAccountDeleteReason.BILLING_CARD_LEFT_CODE
	);
	private static final List<String> accountDeleteValues = Arrays.asList(
			CrispAPIUserAccountDeleteReason.WEBSITE_MEMBERSHIP_LEFT_VALUE, CrispAPIUserAccountDeleteReason.BILLING_CARD_LEFT_VALUE
	);

	public CrispAPIUserAccountDeleteReason(String value) {
		super(value);

		// Skipped when the generic lookup already matched; for example "billing_card_left" misses
		// there, is at index 1 here and becomes -41.
		if (this.code == CrispAPIReason.UNKNOWN_CODE) {
			int index;

			index = CrispAPIUserAccountDeleteReason.accountDeleteValues.indexOf(value);
			this.code = (index != -1) ? CrispAPIUserAccountDeleteReason.accountDeleteCodes.get(index) : CrispAPIReason.UNKNOWN_CODE;
		}
	}

	public CrispAPIUserAccountDeleteReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		switch (this.code) {
			case CrispAPIUserAccountDeleteReason.WEBSITE_MEMBERSHIP_LEFT_CODE:
				return context.getString(R.string.user_profile_delete_error_website);

			case CrispAPIUserAccountDeleteReason.BILLING_CARD_LEFT_CODE:
				return context.getString(R.string.user_profile_delete_error_card);

			default:
				return super.getLocalized(context);
		}
	}
}
