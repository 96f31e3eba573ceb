/*
 * Avatar variant of the bucket URL reply; its private constructor only tags the event name.
 */
package im.crisp.app.network.serial.events.inbound;

public final class BucketURLAvatarGeneratedEvent extends BucketURLGeneratedEvent {
    public static final String EVENT_NAME = "bucket:url:avatar:generated";

    private BucketURLAvatarGeneratedEvent() {
        super();

        eventName = EVENT_NAME;
    }
}
