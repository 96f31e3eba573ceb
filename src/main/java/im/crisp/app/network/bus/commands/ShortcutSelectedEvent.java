/*
 * Holds one shortcut passed to the constructor and returns it unchanged from getShortcut; nothing
 * is validated, so a null shortcut stays null.
 */
package im.crisp.app.network.bus.commands;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;

public final class ShortcutSelectedEvent extends BusEvent {

    private final CrispAPIShortcutData selectedShortcut;

    public ShortcutSelectedEvent(CrispAPIShortcutData shortcut) {
        this.selectedShortcut = shortcut;
    }

    public final CrispAPIShortcutData getShortcut() {
        return this.selectedShortcut;
    }

}
