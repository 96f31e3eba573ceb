/*
 * Declares a final BusEvent subclass with no fields, so it works only as a bare signal.
 */
package im.crisp.app.network.bus.gallery;

import im.crisp.app.network.bus.BusEvent;

public final class GalleryCloseEvent extends BusEvent {

}
