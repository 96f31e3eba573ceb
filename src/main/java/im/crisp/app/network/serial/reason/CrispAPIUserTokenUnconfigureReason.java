/*
 * Adds three outcomes to the generic reasons: "unconfigured" (18), "token_not_configured" (-44)
 * and "token_forced_member_websites" (-45). They are tried through parallel lists only when the
 * generic lookup gives UNKNOWN_CODE. getLocalized returns null for the success code and specific
 * text for the forced-websites error, and passes every other code to the base class.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import im.crisp.app.R;

import java.util.Arrays;
import java.util.List;

public final class CrispAPIUserTokenUnconfigureReason extends CrispAPIReason {
	public static final int UNCONFIGURED_CODE = 18;
	private static final String UNCONFIGURED_VALUE = "unconfigured";

	public static final int TOKEN_NOT_CONFIGURED_CODE = -44;
	private static final String TOKEN_NOT_CONFIGURED_VALUE = "token_not_configured";

	public static final int TOKEN_FORCED_MEMBER_WEBSITES_CODE = -45;
	private static final String TOKEN_FORCED_MEMBER_WEBSITES_VALUE = "token_forced_member_websites";

	/**
	 * Parallel to userTokenUnconfigureValues by position; a new entry must go at the same index in
	 * both lists.
	 */
	private static final List<Integer> userTokenUnconfigureCodes = Arrays.asList(
			CrispAPIUserTokenUnconfigureReason.UNCONFIGURED_CODE,
			CrispAPIUserTokenUnconfigureReason.TOKEN_NOT_CONFIGURED_CODE,
			CrispAPIUserTokenUnconfigureReason.TOKEN_FORCED_MEMBER_WEBSITES_CODE
	);
	private static final List<String> userTokenUnconfigureValues = Arrays.asList(
			CrispAPIUserTokenUnconfigureReason.UNCONFIGURED_VALUE,
			CrispAPIUserTokenUnconfigureReason.TOKEN_NOT_CONFIGURED_VALUE,
			CrispAPIUserTokenUnconfigureReason.TOKEN_FORCED_MEMBER_WEBSITES_VALUE
	);

	public CrispAPIUserTokenUnconfigureReason(String value) {
		super(value);

		// For example "token_forced_member_websites" is unknown to the generic list, sits at index
		// 2 here and becomes -45.
		if (super.code == CrispAPIReason.UNKNOWN_CODE) {
			int index;

			index = CrispAPIUserTokenUnconfigureReason.userTokenUnconfigureValues.indexOf(value);
			this.code = (index != -1) ? CrispAPIUserTokenUnconfigureReason.userTokenUnconfigureCodes.get(index) : CrispAPIReason.UNKNOWN_CODE;
		}
	}

	public CrispAPIUserTokenUnconfigureReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		// TOKEN_NOT_CONFIGURED_CODE falls through to the base class and gets the default network
		// error text.
		switch (this.code) {
			// Handled before delegating, so this error gets its own text instead of the default
			// network error.
			case CrispAPIUserTokenUnconfigureReason.TOKEN_FORCED_MEMBER_WEBSITES_CODE:
				return context.getString(R.string.user_profile_button_error_2fa_disable);

			// Success
			case CrispAPIUserTokenUnconfigureReason.UNCONFIGURED_CODE:
				return null;

			default:
				return super.getLocalized(context);
		}
	}
}
