/*
 * Base checked error for the client, extending Throwable directly, with a message, an optional
 * cause, and shared message constants. Its localized message puts a tag in front of the raw
 * message.
 */
package im.crisp.client.internal.error;

public class GenericError extends Throwable {
    public static final String SOCKET_DISABLED_ERROR = "Socket disabled";
    public static final String ERROR_SETTINGS_NOT_SAVED = "Settings not saved";
    public static final String ERROR_NO_SESSION = "no_session";

    public GenericError(String s, Throwable throwable) {
        super(s, throwable);
    }

    public GenericError(String s) {
        super(s);
    }

    public GenericError(Throwable throwable) {
        super(throwable);
    }

    /**
     * Subclasses override this to change the tag, while getMessage still returns the raw text; for
     * example, "Socket disabled" becomes "(Generic Error) Socket disabled".
     */
    @Override
    public String getLocalizedMessage() {
        return "(Generic Error) " + getMessage();
    }
}
