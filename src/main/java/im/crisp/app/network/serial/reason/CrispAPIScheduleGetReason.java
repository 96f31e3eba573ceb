/*
 * A generic reason with no extra codes: both constructors defer to CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

public final class CrispAPIScheduleGetReason extends CrispAPIReason {
	public CrispAPIScheduleGetReason(String value) {
		super(value);
	}

	public CrispAPIScheduleGetReason(int code) {
		super(code);
	}
}
