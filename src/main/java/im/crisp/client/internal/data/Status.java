package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The `Status` storage class represents the Crisp infrastructure status at any moment in time.
 */
public final class Status {

    /**
     * The current health of Crisp infrastructure.
     */
    public enum Health {
        // Crisp infrastructure is working as expected
        @SerializedName("healthy")
        HEALTHY,
        // Crisp is dead...
        @SerializedName("dead")
        DEAD
    }

    //// Fields

    /** Crisp infrastructure current health */
    @SerializedName("health")
    private Health health;

    /** Current health since timestamp */
    @SerializedName("since")
    private Date since;

    //// Methods

    public Health getHealth() {
        // Null when the response lacked or had an unknown health value.
        return this.health;
    }

    public Date getSince() {
        return this.since;
    }

}
