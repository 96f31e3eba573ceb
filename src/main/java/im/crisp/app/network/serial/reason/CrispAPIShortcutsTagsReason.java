/*
 * A generic reason with no extra codes; both constructors simply defer to CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

public final class CrispAPIShortcutsTagsReason extends CrispAPIReason {
	public CrispAPIShortcutsTagsReason(int code) {
		super(code);
	}

	public CrispAPIShortcutsTagsReason(String value) {
		super(value);
	}
}
