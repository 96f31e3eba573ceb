/*
 * Adds the optional error text that an inbound payload may carry under the "error" key.
 */
package im.crisp.app.network.serial.events;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public abstract class InboundEvent extends Event {
    @Nullable
    @SerializedName(value = "error")
    private String error;

    @Nullable
    public final String hasError() {
        return error;
    }
}
