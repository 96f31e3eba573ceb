package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

/**
 * The `Context` storage class.
 */
public final class Context {

    /** Current user country */
    @SerializedName("country")
    private String country;

}
