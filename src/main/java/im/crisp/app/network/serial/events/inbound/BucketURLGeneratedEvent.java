/*
 * Holds a server reply that hands out URLs for a file: an id, a signed URL for upload, a resource
 * URL for download, the namespace and resource that were asked for, and an optional size policy.
 * Callers pair the reply with its request body through matches, check isSupported and the size
 * limit, and then use the two URLs. toJson writes a compact two-element summary of the reply.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.body.CrispAPIBucketURLGenerateBody;
import im.crisp.app.network.serial.events.InboundEvent;
import im.crisp.app.utils.JsonUtils;

import java.net.URL;

public abstract class BucketURLGeneratedEvent extends InboundEvent implements JsonUtils.JsonInterface {
    @Nullable
    private String id;
    @Nullable
    private Url url;
    @Nullable
    private CrispAPIBucketURLGenerateBody.Namespace type;
    @Nullable
    private CrispAPIBucketURLGenerateBody.Resource resource;
    @Nullable
    private Policy policy;

    protected BucketURLGeneratedEvent() {
        super();
    }

    @Nullable
    public final String getId() {
        return id;
    }

    /**
     * Returns 0 when no policy was sent, which callers cannot tell apart from a policy whose limit
     * is 0.
     */
    public final int getSizeLimit() {
        @Nullable var policy = this.policy;

        return (policy != null) ? policy.sizeLimit : 0;
    }

    /**
     * With no policy, no length exceeds the limit. With a limit of 1000, a length of 1000 passes
     * and 1001 fails.
     */
    public final boolean exceedsSizeLimit(final int contentLength) {
        return policy != null && (contentLength > policy.sizeLimit);
    }

    @Nullable
    public final URL getDownloadURL() {
        @Nullable var url = this.url;

        return (url != null) ? url.resource : null;
    }

    @Nullable
    public final URL getUploadURL() {
        @Nullable var url = this.url;

        return (url != null) ? url.signed : null;
    }

    /**
     * True only when both the signed upload URL and the resource download URL are present.
     */
    public final boolean isSupported() {
        return getUploadURL() != null && getDownloadURL() != null;
    }

    @Override
    public final @NonNull JsonElement toJson() {
        // Shape is [eventName, {id, type, resource, url.resource}]. Type, resource and
        // url.resource are left out when null, while id is always added, as JSON null when absent.
        final var output = new JsonArray(2);
        output.add(eventName);

        final var data = new JsonObject();
        data.addProperty("id", id);

        @Nullable var type = this.type;
        if (type != null) {
            data.addProperty("type", type.getValue());
        }
        @Nullable var resource = this.resource;
        if (resource != null) {
            data.add("resource", resource.toJson());
        }
        @Nullable var url = this.url;
        if (url != null && url.resource != null) {
            // "url.resource" is one flat key, not a nested object; the signed URL is never
            // written.
            data.addProperty("url.resource", url.resource.toExternalForm());
        }

        output.add(data);

        return output;
    }

    /**
     * True when the ids are equal and either the namespace and resource both equal the request's,
     * or the reply has no type, resource or policy and lacks at least one URL. A null id in the
     * reply never matches.
     */
    public final boolean matches(@NonNull CrispAPIBucketURLGenerateBody body) {
        return body.getId().equals(id) && ((body.getNamespace().equals(type) && body.getResource().equals(resource)) || (type == null && resource == null && !isSupported() && policy == null));
    }

    /**
     * Mirrors the url object: resource feeds getDownloadURL and signed feeds getUploadURL.
     */
    private final static class Url {
        @Nullable
        private URL resource;
        @Nullable
        private URL signed;
    }

    /**
     * Read from size_limit; stays 0 when the key is missing.
     */
    private final static class Policy {
        @SerializedName(value = "size_limit")
        private int sizeLimit;
    }
}
