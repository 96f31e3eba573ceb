/*
 * Server reply carrying the signed and resource URLs for a file upload, plus the size limit the
 * upload must respect. Gson fills the private fields and nested objects, and the getters guard
 * against absent nested objects by returning 0 or null instead.
 */
package im.crisp.client.internal.network.events.inbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.InboundEvent;

import java.net.URL;

public class BucketUrlUploadGeneratedEvent extends InboundEvent {

    public static final String EVENT_NAME = "bucket:url:upload:generated";

    @SerializedName("from")
    private String from;

    @SerializedName("id")
    private String id;

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("policy")
    private Policy policy;

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private Url url;

    /**
     * Private so that instances come only from Gson deserialization; it tags the object with the
     * event name read by getEventName.
     */
    private BucketUrlUploadGeneratedEvent() {
        super.eventName = EVENT_NAME;
    }

    public final String getId() {
        return id;
    }

    /**
     * Gives 0 when the payload has no policy object.
     */
    public final int getSizeLimit() {
        return policy != null ? policy.sizeLimit : 0;
    }

    public final URL getResourceURL() {
        return url != null ? url.resource : null;
    }

    public final URL getSignedURL() {
        return url != null ? url.signed : null;
    }

    /**
     * Checks if message type has a signed URL.
     *
     * @return Returns {@code true} if message has a signed URL, {@code false} otherwise.
     */
    public final boolean isSupported() {
        // Support depends only on the signed URL; a resource URL alone is not enough.
        return getSignedURL() != null;
    }

    private static final class Policy {

        @SerializedName("size_limit")
        private int sizeLimit;
    }

    private static final class Url {

        @SerializedName("resource")
        private URL resource;

        @SerializedName("signed")
        private URL signed;
    }
}
