package im.crisp.app.network.serial.body;

/**
 * An empty {@link CrispAPIBody}, which will just produce an empty object when transformed to JSON
 */
public final class CrispAPIEmptyBody extends CrispAPIBody {

    /**
     * No fields, so Gson writes {}.
     */
    public CrispAPIEmptyBody() {}

}
