/*
 * An API response type with no fields of its own, which maps to an empty Nitrite document through
 * its base.
 */
package im.crisp.app.network.serial.data;

public final class CrispAPIEmptyData extends CrispAPIData {
}
