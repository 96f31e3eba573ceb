/*
 * Empty common supertype for the event classes in this package.
 */
package im.crisp.app.network.bus;

public abstract class BusEvent {}
