/*
 * Adds "shortcut_bang_exists" (-39) to the generic reasons and maps it to its own error text.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import im.crisp.app.R;

public final class CrispAPIShortcutUpdateReason extends CrispAPIReason {
	public static final int SHORTCUT_BANG_EXISTS_CODE = -39;
	private static final String SHORTCUT_BANG_EXISTS_VALUE = "shortcut_bang_exists";

	public CrispAPIShortcutUpdateReason(String value) {
		super(value);

		// Checked only when the generic lookup left UNKNOWN_CODE; calling equals on the constant
		// means a null value simply fails the match.
		if ((this.code == CrispAPIReason.UNKNOWN_CODE) && CrispAPIShortcutUpdateReason.SHORTCUT_BANG_EXISTS_VALUE.equals(value)) {
			this.code = CrispAPIShortcutUpdateReason.SHORTCUT_BANG_EXISTS_CODE;
		}
	}

	public CrispAPIShortcutUpdateReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		switch (this.code) {
			case CrispAPIShortcutUpdateReason.SHORTCUT_BANG_EXISTS_CODE:
				return context.getString(R.string.shortcut_update_error_exists);

			default:
				return super.getLocalized(context);
		}
	}
}
