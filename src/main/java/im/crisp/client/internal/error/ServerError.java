/*
 * Server-side error built from a message, a cause, or a numeric code. The code becomes the
 * message, so 404 gives "404", and the localized message is "(Server Error) 404".
 */
package im.crisp.client.internal.error;

public final class ServerError extends GenericError {
    public static final String ERROR_INVALID_SESSION = "invalid_session";
    public static final String ERROR_DECODING_IMAGE = "decoding_image";

    public ServerError(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ServerError(String s) {
        super(s);
    }

    public ServerError(int errorCode) {
        super(String.valueOf(errorCode));
    }

    public ServerError(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getLocalizedMessage() {
        return "(Server Error) " + getMessage();
    }
}
