/*
 * Adds "counted" (19) to the generic reasons and treats it as a success with no message.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

public final class CrispAPIVisitorsCountReason extends CrispAPIReason {
	public static final int COUNTED_CODE = 19;
	private static final String COUNTED_VALUE = "counted";

	public CrispAPIVisitorsCountReason(String value) {
		super(value);

		// Checked only when the generic lookup left UNKNOWN_CODE; equals on the constant makes a
		// null value a non-match.
		if ((super.code == CrispAPIReason.UNKNOWN_CODE) && CrispAPIVisitorsCountReason.COUNTED_VALUE.equals(value)) {
			super.code = CrispAPIVisitorsCountReason.COUNTED_CODE;
		}
	}

	public CrispAPIVisitorsCountReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		switch (super.code) {
			// Success
			case CrispAPIVisitorsCountReason.COUNTED_CODE:
				return null;

			default:
				return super.getLocalized(context);
		}
	}
}
