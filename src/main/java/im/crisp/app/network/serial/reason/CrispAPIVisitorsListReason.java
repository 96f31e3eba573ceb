/*
 * A generic reason with no extra codes: both constructors defer to CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

public final class CrispAPIVisitorsListReason extends CrispAPIReason {
	public CrispAPIVisitorsListReason(int code) {
		super(code);
	}

	public CrispAPIVisitorsListReason(String value) {
		super(value);
	}
}
