package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * {@link CrispAPIConversationEmailTranscriptRequestBody} is the {@link CrispAPIBody} used to request
 * a conversation transcript by email.
 * <p>
 * In the context of Crisp Sample Application, this body tells whether the transcript should be sent
 * to the user or to the operator.
 *
 * @see CrispAPIBody
 * @see #to
 */
public final class CrispAPIConversationEmailTranscriptRequestBody extends CrispAPIBody implements Serializable {

    /**
     * To - The recipient of the transcript
     *
     * @see #CrispAPIConversationEmailTranscriptRequestBody(To)
     * @see #operator()
     * @see #user()
     */
    private To to;

    /**
     * {@link CrispAPIConversationEmailTranscriptRequestBody}'s constructor
     *
     * @param to SEE {@link #to}
     */
    private CrispAPIConversationEmailTranscriptRequestBody(@NonNull To to) {
        // Private, so instances come only from operator() or user(), and to is never null from
        // those.
        this.to = to;
    }

    public static CrispAPIConversationEmailTranscriptRequestBody operator() {
        return new CrispAPIConversationEmailTranscriptRequestBody(To.OPERATOR);
    }


    public static CrispAPIConversationEmailTranscriptRequestBody user() {
        return new CrispAPIConversationEmailTranscriptRequestBody(To.USER);
    }

    /**
     * Serialize instances of this class manually
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only the enum is written; enum serialization keeps the constant by name, so renaming
        // USER or OPERATOR breaks previously stored data.
        out.writeObject(this.to);
    }

    /**
     * De-serialize instances of this class manually
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        To to = (To) in.readObject();
        this.to = to;
    }

    private enum To {

        /**
         * Gson writes these lowercase names, not the constant names.
         */
        @SerializedName("user")
        USER,
        @SerializedName("operator")
        OPERATOR
    }
}
