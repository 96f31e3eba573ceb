/*
 * A generic reason with no extra codes: both constructors defer to CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

public final class CrispAPIUserTokenReason extends CrispAPIReason {
	public CrispAPIUserTokenReason(int code) {
		super(code);
	}

	public CrispAPIUserTokenReason(String value) {
		super(value);
	}
}
