/*
 * Maps the JSON keys mean and count onto fields; only mean has a getter.
 */
package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

public final class ResponseMetrics {

    @SerializedName("mean")
    private long mean;

    @SerializedName("count")
    private int count;

    public final long getMean() {
        return this.mean;
    }

}
