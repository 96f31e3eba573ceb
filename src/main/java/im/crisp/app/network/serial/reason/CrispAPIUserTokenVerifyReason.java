/*
 * A generic reason with no extra codes; both constructors simply defer to CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

public final class CrispAPIUserTokenVerifyReason extends CrispAPIReason {
	public CrispAPIUserTokenVerifyReason(int code) {
		super(code);
	}

	public CrispAPIUserTokenVerifyReason(String value) {
		super(value);
	}
}
