/*
 * Session error, such as an email in an invalid format, built from a message, a cause, or a
 * numeric code. Its localized message uses the "(Server Error)" tag, the same as ServerError.
 */
package im.crisp.client.internal.error;

public final class SessionError extends GenericError {
    public static final String ERROR_INVALID_EMAIL = "email:invalid_format";

    public SessionError(String s, Throwable throwable) {
        super(s, throwable);
    }

    public SessionError(String s) {
        super(s);
    }

    public SessionError(int errorCode) {
        super(String.valueOf(errorCode));
    }

    public SessionError(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getLocalizedMessage() {
        return "(Server Error) " + getMessage();
    }
}
