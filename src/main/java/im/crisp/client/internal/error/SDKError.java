/*
 * Error for misuse of the SDK, such as a website ID that is missing or invalid. It has the same
 * constructors as GenericError and tags its localized message "(SDK Error)".
 */
package im.crisp.client.internal.error;

public final class SDKError extends GenericError {

    public static final String MISSING_WEBSITE_ID_ERROR = "Crisp ChatBox SDK has not been configured yet. Please make sure to call Crisp.configure(String websiteID) first!";
    public static final String INVALID_WEBSITE_ID_ERROR = "Invalid WebsiteID";

    public SDKError(String s, Throwable throwable) {
        super(s, throwable);
    }

    public SDKError(String s) {
        super(s);
    }

    public SDKError(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getLocalizedMessage() {
        return "(SDK Error) " + getMessage();
    }
}
