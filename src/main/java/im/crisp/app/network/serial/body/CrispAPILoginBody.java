package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * {@link CrispAPILoginBody} is the {@link CrispAPIBody} used for the login call.
 * <p>
 * In the context of Crisp Sample Application, it encapsulates parameters to give to Crisp API when we want
 * an operator to authenticate.
 *
 * @see CrispAPIBody
 * @see #email
 * @see #password
 * @see #extend
 * @see #token
 */
public final class CrispAPILoginBody extends CrispAPIBody {

    /**
     * EXTEND_PHONE
     * <p>The {@link #extend} value asking for the operator's phone data.</p>
     */
    private static final String EXTEND_PHONE = "phone";

    /**
     * Ephemeral - Always FALSE
     */
    private final boolean ephemeral;

    /**
     * Email - A {@link String} set by an operator and that he will use to log in
     *
     * @see #CrispAPILoginBody(String, String)
     */
    private final String email;

    /**
     * Password - A {@link String} set by an operator and a pair will {@link #email} permit to log in
     *
     * @see #CrispAPILoginBody(String, String)
     */
    private final String password;

    /**
     * Extend - A {@link String} asking for extended operator data
     *
     * @see #CrispAPILoginBody(String, String, boolean)
     * @see #EXTEND_PHONE
     */
    private final String extend;

    /**
     * Token - An optional {@link String} token sent along the credentials
     */
    private final String token;

    /**
     * {@link CrispAPILoginBody}'s constructor
     *
     * @param email    See {@link #email}
     * @param password See {@link #password}
     * @param wantsPhone TRUE to set {@link #extend} to {@link #EXTEND_PHONE}
     * @param token @Nullable See {@link #token}
     */
    public CrispAPILoginBody(@NonNull String email, @NonNull String password, boolean wantsPhone, @Nullable String token) {
        // Always false in every constructor.
        this.ephemeral = false;
        this.email = email;
        this.password = password;
        // With wantsPhone false, extend stays null and is dropped from default Gson output.
        this.extend = wantsPhone ? EXTEND_PHONE : null;
        this.token = token;
    }

    /**
     * Constructor
     * <p>Auto-instantiates the body using {@link #CrispAPILoginBody(String, String, boolean, String)}</p>
     *
     * @param email    See {@link #email}
     * @param password See {@link #password}
     */
    public CrispAPILoginBody(@NonNull String email, @NonNull String password) {
        this(email, password, false, null);
    }

    /**
     * Constructor
     * <p>Auto-instantiates the body using {@link #CrispAPILoginBody(String, String, boolean, String)}</p>
     *
     * @param email    See {@link #email}
     * @param password See {@link #password}
     * @param wantsPhone TRUE to set {@link #extend} to {@link #EXTEND_PHONE}
     */
    public CrispAPILoginBody(@NonNull String email, @NonNull String password, boolean wantsPhone) {
        this(email, password, wantsPhone, null);
    }

    /**
     * Has Extend?
     *
     * @return TRUE if {@link #extend} is not {@link null}
     */
    public boolean hasExtend() {
        return this.extend != null;
    }

    /**
     * Has Token?
     *
     * @return TRUE if {@link #token} is not {@link null}
     */
    public boolean hasToken() {
        return this.token != null;
    }

}
