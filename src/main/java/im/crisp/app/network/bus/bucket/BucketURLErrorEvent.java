/*
 * Wraps a single BucketURLError value in a BusEvent subclass; the error is fixed at construction
 * and getError hands back that same reference.
 */
package im.crisp.app.network.bus.bucket;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.store.CrispStore;

public final class BucketURLErrorEvent extends BusEvent {

    private final CrispStore.BucketURLListener.BucketURLError mError;

    public BucketURLErrorEvent(CrispStore.BucketURLListener.BucketURLError error) {
        mError = error;
    }

    public CrispStore.BucketURLListener.BucketURLError getError() {
        return mError;
    }

}
