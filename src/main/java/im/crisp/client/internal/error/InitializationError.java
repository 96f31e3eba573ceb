/*
 * Error for a chat start-up failure, with a fixed message and an optional cause. It carries a
 * Runnable that the code catching it can get through getHandler.
 */
package im.crisp.client.internal.error;

public final class InitializationError extends GenericError {
    private static final String MESSAGE = "Error starting chat";
    private final Runnable handler;

    public InitializationError(Throwable throwable, Runnable handler) {
        super(MESSAGE, throwable);
        this.handler = handler;
    }

    public InitializationError(Runnable handler) {
        super(MESSAGE);
        this.handler = handler;
    }

    /**
     * With the fixed message, this always gives "(Initialization Error) Error starting chat".
     */
    @Override
    public String getLocalizedMessage() {
        return "(Initialization Error) " + getMessage();
    }

    public final Runnable getHandler() {
        return handler;
    }
}
