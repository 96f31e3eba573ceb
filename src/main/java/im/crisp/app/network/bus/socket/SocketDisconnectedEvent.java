package im.crisp.app.network.bus.socket;

import im.crisp.app.network.bus.BusEvent;

/**
 * Posted on socket disconnection
 */
public final class SocketDisconnectedEvent extends BusEvent {
}
