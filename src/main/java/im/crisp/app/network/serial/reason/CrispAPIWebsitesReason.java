/*
 * A generic reason with no extra codes: both constructors defer to CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

public final class CrispAPIWebsitesReason extends CrispAPIReason {
	public CrispAPIWebsitesReason(String value) {
		super(value);
	}

	public CrispAPIWebsitesReason(int code) {
		super(code);
	}
}
