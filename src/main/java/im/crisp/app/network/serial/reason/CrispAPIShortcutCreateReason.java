/*
 * Adds "shortcut_exists" (-38) to the generic reasons and maps it to its own error text.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import im.crisp.app.R;

public final class CrispAPIShortcutCreateReason extends CrispAPIReason {
	public static final int SHORTCUT_EXISTS_CODE = -38;
	private static final String SHORTCUT_EXISTS_VALUE = "shortcut_exists";

	public CrispAPIShortcutCreateReason(String value) {
		super(value);

		// Runs only after the generic lookup has found nothing; calling equals on the constant
		// means a null value is just a non-match.
		if ((this.code == CrispAPIReason.UNKNOWN_CODE) && CrispAPIShortcutCreateReason.SHORTCUT_EXISTS_VALUE.equals(value)) {
			this.code = CrispAPIShortcutCreateReason.SHORTCUT_EXISTS_CODE;
		}
	}

	public CrispAPIShortcutCreateReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		switch (this.code) {
			case CrispAPIShortcutCreateReason.SHORTCUT_EXISTS_CODE:
				return context.getString(R.string.shortcut_add_error_exists);

			default:
				return super.getLocalized(context);
		}
	}
}
