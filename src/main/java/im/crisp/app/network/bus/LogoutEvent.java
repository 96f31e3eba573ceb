package im.crisp.app.network.bus;

/**
 * User logout.
 */

public final class LogoutEvent extends BusEvent {}
