/*
 * A generic reason with no extra codes: both constructors defer to CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

public final class CrispAPITranslateReason extends CrispAPIReason {
	public CrispAPITranslateReason(int code) {
		super(code);
	}

	public CrispAPITranslateReason(String value) {
		super(value);
	}
}
