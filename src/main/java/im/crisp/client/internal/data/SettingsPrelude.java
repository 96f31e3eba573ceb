package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The `Prelude` storage class represents a prelude start response.
 */
public final class SettingsPrelude {

    //// Constants

    private final static String HTTPS_PROTOCOL = "https";

    /**
     * Matches "ws" or "wss" only at the start, followed by "://"; group 1 is the protocol without
     * the separator.
     */
    private final static Pattern REGEX_WS_PROTOCOL = Pattern.compile("(^ws{1,2})://");

    //// Fields

    /** Endpoints data */
    @SerializedName("endpoints")
    private Endpoints endpoints;

    /** Realtime connection buster */
    @SerializedName("buster")
    private long buster;

    /** Is socketing available? */
    @SerializedName("socket")
    private boolean socket;

    /** Endpoints class */
    private static final class Endpoints {

        /** Realtime socket endpoints */
        @SerializedName("socket")
        private Socket socket;

        private static final class Socket {
            /** The socket stream endpoint */
            @SerializedName("stream")
            private String stream;

            /** The socket client endpoint */
            @SerializedName("client")
            private String client;
        }

    }

    //// Methods

    public final boolean isSocketEnabled() {
        return this.socket;
    }

    public final long getBuster() {
        return this.buster;
    }

    public final URL getSocketURL() {
        // Throws NullPointerException when endpoints, socket or client is absent from the
        // response.
        String socketURLString = this.endpoints.socket.client;

        // Replace a leading `ws` or `wss` protocol with `https`
        Matcher protocolMatcher = REGEX_WS_PROTOCOL.matcher(socketURLString);

        if (protocolMatcher.find()) {
            int start = protocolMatcher.start(1);
            int end = protocolMatcher.end(1);

            if (start > -1 && end > -1 && (socketURLString.length() > end)) {
                socketURLString = HTTPS_PROTOCOL + socketURLString.substring(end);
            }
        }

        URL socketURL;

        try {
            socketURL = new URL(socketURLString);
        } catch (MalformedURLException e) {
            // A malformed URL returns null rather than throwing, so callers must check for it.
            return null;
        }

        return socketURL;
    }

}
