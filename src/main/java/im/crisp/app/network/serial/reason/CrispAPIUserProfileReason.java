/*
 * A generic reason with no extra codes: both constructors defer to CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

public final class CrispAPIUserProfileReason extends CrispAPIReason {
	public CrispAPIUserProfileReason(int code) {
		super(code);
	}

	public CrispAPIUserProfileReason(String value) {
		super(value);
	}
}
