package im.crisp.client.internal.data;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.serial.GsonUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;

/**
 * Java serialization carries the operator as one Gson JSON string, not as field-by-field Java
 * data.
 */
public final class Operator implements Serializable {

    //// Fields

    static final long serialVersionUID = 1L;

    /** Account user id */
    @SerializedName("user_id")
    private String userID;

    /** Signaling timestamp */
    @SerializedName("timestamp")
    private Date timestamp;

    /** Account nickname */
    @SerializedName("nickname")
    private String nickname;

    /** Account avatar */
    @SerializedName("avatar")
    private URL avatar;

    //// Constructors
    private Operator(String userID, Date timestamp, String nickname, URL avatar) {
        this.userID = userID;
        this.avatar = avatar;
        this.nickname = nickname;
        this.timestamp = timestamp;
    }

    /// User ID

    public String getUserID() {
        return this.userID;
    }

    /// Nickname
    public String getNickname() {
        return this.nickname;
    }

    /// Avatar
    public URL getAvatar() {
        return this.avatar;
    }

    /// Serialization

    private void writeObject(ObjectOutputStream output) throws IOException {
        // Serialize through Gson instead of the default Java serialization
        String serializedOperator = GsonUtils.get().toJson(this);
        // writeUTF fails with UTFDataFormatException when the encoded JSON exceeds 65535 bytes.
        output.writeUTF(serializedOperator);
    }

    private void readObject(ObjectInputStream input) throws IOException, JsonParseException {
        String serializedOperator = input.readUTF();
        // A JSON "null" string makes Gson return null, and the field copies below then throw
        // NullPointerException.
        Operator temporaryOperatorInstance = GsonUtils.get().fromJson(serializedOperator, Operator.class);

        // Now copy the data from the temporary operator to our current instance
        // That's mandatory as "this" is already a reference, swapping it in the
        // current context using "this = temporary" will do nothing

        this.avatar = temporaryOperatorInstance.avatar;
        this.nickname = temporaryOperatorInstance.nickname;
        this.timestamp = temporaryOperatorInstance.timestamp;
        // The fields are copied from the temporary instance because readObject can only fill in
        // this instance, not replace it.
        this.userID = temporaryOperatorInstance.userID;
    }
}
