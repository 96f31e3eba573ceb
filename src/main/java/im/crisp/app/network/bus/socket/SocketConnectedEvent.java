package im.crisp.app.network.bus.socket;

import im.crisp.app.network.bus.BusEvent;

/**
 * Posted when the Socket is connected
 */
public final class SocketConnectedEvent extends BusEvent {
}
