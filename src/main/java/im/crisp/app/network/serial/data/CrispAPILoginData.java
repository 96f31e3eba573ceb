/*
 * Stores the login credentials (user id, identifier and key) as a single Nitrite record with the
 * fixed id 0. It also turns them into an HTTP Basic authorization header. The fields are set
 * either by the three-argument constructor or by reading a Nitrite document.
 */
package im.crisp.app.network.serial.data;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;

public final class CrispAPILoginData extends CrispAPIData {

    public static final String NITRITE_ID_KEY = "nitriteId";
    public static final int NITRITE_ID_VALUE = 0;

    public static final String USER_ID_KEY = "user_id";
    public static final String IDENTIFIER_KEY = "identifier";
    public static final String KEY_KEY = "key";

    private static final String AUTHORIZATION_PREFIX = "Basic ";
    /**
     * Encoded with the platform default charset, as are the identifier and key below.
     */
    private static final byte[] AUTHORIZATION_SEPARATOR = ":".getBytes();
    private static final int AUTHORIZATION_SEPARATOR_LENGTH = AUTHORIZATION_SEPARATOR.length;

    /**
     * All instances share id 0, so storing credentials targets the same single record.
     */
    @Id
    private final int nitriteId = NITRITE_ID_VALUE;

    @SerializedName(USER_ID_KEY)
    private String userId;

    private String identifier;
    private String key;

    public CrispAPILoginData() {
    }

    public CrispAPILoginData(String userId, String identifier, String key) {
        this.userId = userId;
        this.identifier = identifier;
        this.key = key;
    }

    /* Nitrite */

    @Override
    public Document write(NitriteMapper mapper) {
        final Document document = super.write(mapper);
        document.put(NITRITE_ID_KEY, nitriteId);
        document.put(USER_ID_KEY, userId);
        document.put(IDENTIFIER_KEY, identifier);
        document.put(KEY_KEY, key);
        return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
        super.read(mapper, document);
        if (document != null) {
            userId = (String) document.get(USER_ID_KEY);
            identifier = (String) document.get(IDENTIFIER_KEY);
            key = (String) document.get(KEY_KEY);
        }
    }

    /* Getters */

    public String getIdentifier() {
        return identifier;
    }

    public String getKey() {
        return key;
    }

    public String getUserId() {
        return userId;
    }

    // Builds a Basic authorization header from "identifier:key"
    public String generateAuthorizationHeader() {
        // Both identifier and key must be non-null. Each part is copied after the previous one:
        // identifier bytes at offset 0, the separator at identifierBytes.length, and key bytes
        // after the separator.
        final byte[] identifierBytes = identifier.getBytes();
        final byte[] keyBytes = key.getBytes();
        final byte[] authorizationBytes = new byte[identifierBytes.length + AUTHORIZATION_SEPARATOR_LENGTH + keyBytes.length];
        System.arraycopy(identifierBytes, 0, authorizationBytes, 0, identifierBytes.length);
        System.arraycopy(AUTHORIZATION_SEPARATOR, 0, authorizationBytes, identifierBytes.length, AUTHORIZATION_SEPARATOR_LENGTH);
        System.arraycopy(keyBytes, 0, authorizationBytes, identifierBytes.length + AUTHORIZATION_SEPARATOR_LENGTH, keyBytes.length);
        // For example, identifier "ab" and key "cd" give the 5 bytes "ab:cd", so the result is
        // "Basic YWI6Y2Q=". NO_WRAP keeps line breaks out of the header value.
        return AUTHORIZATION_PREFIX + Base64.encodeToString(authorizationBytes, Base64.NO_WRAP);
    }
}
