/*
 * A generic reason with no extra codes: both constructors defer to CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

public final class CrispAPIShortcutsReason extends CrispAPIReason {
	public CrispAPIShortcutsReason(int code) {
		super(code);
	}

	public CrispAPIShortcutsReason(String value) {
		super(value);
	}
}
