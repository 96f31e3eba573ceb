/*
 * Wraps the id of the user a conversation is assigned to. Gson carries it as the JSON field
 * user_id, Nitrite documents store it under the same user_id key, and custom Java serialization
 * writes only that one string.
 */
package im.crisp.app.network.serial.data.conversation;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

/**
 * Conversation assigned model from Crisp API
 */
public final class CrispAPIConversationAssigned implements Mappable, Serializable {

    public static final String USER_ID_KEY = "user_id";

    @SerializedName(USER_ID_KEY)
    private String userId;

    public CrispAPIConversationAssigned() {
    }

    public CrispAPIConversationAssigned(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    @Override
    public Document write(NitriteMapper mapper) {
        Document document = new Document();
        document.put(USER_ID_KEY, userId);

        return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
        // A null document leaves userId unchanged.
        if (document != null) {
            userId = document.get(USER_ID_KEY, String.class);
        }
    }

    /**
     * readObject must read back the same single object that is written here.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.userId);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.userId = (String) in.readObject();
    }
}
