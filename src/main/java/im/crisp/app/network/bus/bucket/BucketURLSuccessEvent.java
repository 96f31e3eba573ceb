/*
 * Declares a final BusEvent subclass that carries no fields and adds no behaviour.
 */
package im.crisp.app.network.bus.bucket;

import im.crisp.app.network.bus.BusEvent;

public final class BucketURLSuccessEvent extends BusEvent {

}
