/*
 * Gson fills secretKey from the secret_key field of the API response; getSecretKey is its only
 * accessor, and nothing else is stored or computed.
 */
package im.crisp.app.network.serial.data;

import com.google.gson.annotations.SerializedName;

/**
 * A freshly generated two-factor secret, shown to the user before the token is configured.
 */
public final class CrispAPIUserTokenGenerateData extends CrispAPIData {

    public static final String SECRET_KEY_RETROFIT_KEY = "secret_key";

    @SerializedName(SECRET_KEY_RETROFIT_KEY)
    private String secretKey;

    /* Getters */

    public String getSecretKey() {
        return secretKey;
    }
}
