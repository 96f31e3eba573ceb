/*
 * Carries the session id returned when a conversation is created. It uses "session_id" in JSON and
 * "sessionId" in Nitrite documents, and that field is also the record's Nitrite id.
 */
package im.crisp.app.network.serial.data;

import com.google.gson.annotations.SerializedName;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;

public final class CrispAPIConversationCreateData extends CrispAPIData {

    public static final String SESSION_ID_RETROFIT_KEY = "session_id";
    public static final String SESSION_ID_NITRITE_KEY = "sessionId";

    /**
     * The JSON name and the Nitrite key differ, so write and read must both use
     * SESSION_ID_NITRITE_KEY.
     */
    @SerializedName(SESSION_ID_RETROFIT_KEY)
    @Id
    private String sessionId;

    /* Getters */

    public String getSessionId() {
        return sessionId;
    }

    /* Nitrite */

    @Override
    public Document write(NitriteMapper mapper) {
        final Document document = super.write(mapper);
        document.put(SESSION_ID_NITRITE_KEY, sessionId);
        return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
        super.read(mapper, document);
        if (document != null) {
            sessionId = document.get(SESSION_ID_NITRITE_KEY, String.class);
        }
    }
}
