/*
 * Holds the three envelope fields that Gson fills from a reply; nothing here sets them. The
 * accessors are final, so subclasses only choose the reason and payload type arguments.
 */
package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.reason.CrispAPIReason;

/**
 * API reply envelope {"error": bool, "reason": string, "data": …}; subclasses fix the reason and
 * data types so Gson can build both.
 *
 * @param <R> the reason type, built from the reason string.
 * @param <D> the payload type.
 */
public abstract class CrispAPIResponse<R extends CrispAPIReason, D> {

    private boolean error;
    private R reason;
    private D data;

    public final boolean hasError() {
        return error;
    }

    public final R getReason() {
        return reason;
    }

    public final D getData() {
        return data;
    }
}
