/*
 * A generic reason that shows a success message for SAVED_CODE instead of the base class's null.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import im.crisp.app.R;

public final class CrispAPIScheduleUpdateReason extends CrispAPIReason {
	public CrispAPIScheduleUpdateReason(String value) {
		super(value);
	}

	public CrispAPIScheduleUpdateReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		switch (this.code) {
			// Success
			case CrispAPIReason.SAVED_CODE:
				return context.getString(R.string.availability_update_success);

			default:
				return super.getLocalized(context);
		}
	}
}
