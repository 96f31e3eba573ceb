/*
 * Error for a failure while parsing, such as an empty response. It works like GenericError, except
 * that its localized message starts with "(Parser Error) ".
 */
package im.crisp.client.internal.error;

public final class ParserError extends GenericError {
    public static final String EMPTY_REPONSE_ERROR = "Empty response";

    public ParserError(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ParserError(String s) {
        super(s);
    }

    public ParserError(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getLocalizedMessage() {
        return "(Parser Error) " + getMessage();
    }
}
