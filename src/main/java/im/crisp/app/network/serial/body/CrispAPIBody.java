package im.crisp.app.network.serial.body;

/**
 * {@link CrispAPIBody} is used to create an object defining the request body of every call to the
 * Crisp API. Every {@link CrispAPIBody} model defines and structures the request body's content.
 * <p> {@link com.google.gson.Gson} will use it as an argument to its serialisation method.</p><p>
 * It will be turned to JSON.</p>
 *
 * @see com.google.gson.Gson
 */
public abstract class CrispAPIBody {}
