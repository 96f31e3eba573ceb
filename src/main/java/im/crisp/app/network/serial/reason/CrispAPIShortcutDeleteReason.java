/*
 * A generic reason that shows a success message for DELETED_CODE instead of the base class's null.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import im.crisp.app.R;

public final class CrispAPIShortcutDeleteReason extends CrispAPIReason {
	public CrispAPIShortcutDeleteReason(String value) {
		super(value);
	}

	public CrispAPIShortcutDeleteReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		switch (this.code) {
			// Success
			case CrispAPIReason.DELETED_CODE:
				return context.getString(R.string.shortcut_delete_success);

			default:
				return super.getLocalized(context);
		}
	}
}
