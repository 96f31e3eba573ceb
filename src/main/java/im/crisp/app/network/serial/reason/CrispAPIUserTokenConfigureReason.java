/*
 * Adds "configured" (16) and "token_already_configured" (-43) to the generic reasons, tried only
 * when the generic lookup gives UNKNOWN_CODE. getLocalized returns null for CONFIGURED_CODE.
 * TOKEN_ALREADY_CONFIGURED_CODE has no case of its own, so it reaches the base class's default and
 * gets the generic network error text.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class CrispAPIUserTokenConfigureReason extends CrispAPIReason {
	public static final int CONFIGURED_CODE = 16;
	private static final String CONFIGURED_VALUE = "configured";

	public static final int TOKEN_ALREADY_CONFIGURED_CODE = -43;
	private static final String TOKEN_ALREADY_CONFIGURED_VALUE = "token_already_configured";

	/**
	 * Parallel to tokenConfigureValues: index 0 pairs "configured" with 16 and index 1 pairs
	 * "token_already_configured" with -43.
	 */
	private static final List<Integer> tokenConfigureCodes = Arrays.asList(
			CrispAPIUserTokenConfigureReason.CONFIGURED_CODE, CrispAPIUserTokenConfigureReason.TOKEN_ALREADY_CONFIGURED_CODE
	);
	private static final List<String> tokenConfigureValues = Arrays.asList(
			CrispAPIUserTokenConfigureReason.CONFIGURED_VALUE, CrispAPIUserTokenConfigureReason.TOKEN_ALREADY_CONFIGURED_VALUE
	);

	public CrispAPIUserTokenConfigureReason(String value) {
		super(value);

		// Reached only for strings the generic lookup did not know; a string missing from both
		// lists stays UNKNOWN_CODE.
		if (super.code == CrispAPIReason.UNKNOWN_CODE) {
			int index;

			index = CrispAPIUserTokenConfigureReason.tokenConfigureValues.indexOf(value);
			this.code = (index != -1) ? CrispAPIUserTokenConfigureReason.tokenConfigureCodes.get(index) : CrispAPIReason.UNKNOWN_CODE;
		}
	}

	public CrispAPIUserTokenConfigureReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		switch (this.code) {
			// Success
			case CrispAPIUserTokenConfigureReason.CONFIGURED_CODE:
				return null;

			default:
				return super.getLocalized(context);
		}
	}
}
