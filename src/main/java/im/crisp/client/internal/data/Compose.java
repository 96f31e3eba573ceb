/*
 * Gson-mapped compose-state payloads: each carries a start or stop type, the sent variant adds a
 * text excerpt and the received variant adds a timestamp.
 */
package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public abstract class Compose {

    @SerializedName(value = "type")
    private Compose.Type type;

    public enum Type {
        @SerializedName(value = "start")
        START,
        @SerializedName(value = "stop")
        STOP,
    }

    public static final class ComposeSend extends Compose {

        @SerializedName(value = "excerpt")
        private String excerpt;
    }

    public final static class ComposeReceived extends Compose {

        @SerializedName(value = "timestamp")
        private Date timestamp;
    }
}
