/*
 * Upload variant of the bucket URL reply; its private constructor only tags the event name with
 * the upload key.
 */
package im.crisp.app.network.serial.events.inbound;

public final class BucketURLUploadGeneratedEvent extends BucketURLGeneratedEvent {
    public static final String EVENT_NAME = "bucket:url:upload:generated";

    private BucketURLUploadGeneratedEvent() {
        super();

        eventName = EVENT_NAME;
    }
}
