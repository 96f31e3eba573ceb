package im.crisp.app.network.serial.body;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * {@link CrispAPIConversationMetaUpdateBody} is the {@link CrispAPIBody} used to update the
 * conversation metadata.
 * <p>
 * In the context of Crisp Sample Application, this body is used to be a parameter so that we can update our
 * conversation/chat metadata (nickname, email, phone, segments or data), or create a conversation from
 * an email or a phone number.
 *
 * @see CrispAPIBody
 * @see #target
 */
public final class CrispAPIConversationMetaUpdateBody extends CrispAPIBody {


    /**
     * Target - The {@link Target} pointing to targeted meta information to update
     *
     * @see #CrispAPIConversationMetaUpdateBody(Target, String, String, String, String, List, JsonObject)
     */
    private final Target target;

    /**
     * Data - The {@link JsonObject} holding data to update to, if the target is DATA
     *
     * @see #CrispAPIConversationMetaUpdateBody(Target, String, String, String, String, List, JsonObject)
     */
    private final JsonObject data;

    /**
     * Email - The {@link String} holding new email to update to, if the target is EMAIL
     *
     * @see #CrispAPIConversationMetaUpdateBody(Target, String, String, String, String, List, JsonObject)
     */
    private final String email;

    /**
     * Subject - Set only by createFromEmail; null for every other target.
     */
    private final String subject;

    /**
     * Nickname - The {@link String} holding new nickname to update to, if the target is NICKNAME
     *
     * @see #CrispAPIConversationMetaUpdateBody(Target, String, String, String, String, List, JsonObject)
     */
    private final String nickname;

    /**
     * Phone - The {@link String} holding new phone to update to, if the target is PHONE
     *
     * @see #CrispAPIConversationMetaUpdateBody(Target, String, String, String, String, List, JsonObject)
     */
    private final String phone;

    /**
     * Segments - The {@link List<String>} holding all segments to update to, if the target is SEGMENTS
     *
     * @see #CrispAPIConversationMetaUpdateBody(Target, String, String, String, String, List, JsonObject)
     */
    private final List<String> segments;

    /**
     * {@link CrispAPIConversationMetaUpdateBody}'s constructor
     *
     * @param target   SEE {@link #target}
     * @param nickname SEE {@link #nickname}
     * @param email    SEE {@link #email}
     * @param subject  SEE {@link #subject}
     * @param phone    SEE {@link #phone}
     * @param segments SEE {@link #segments}
     * @param data     SEE {@link #data}
     */
    private CrispAPIConversationMetaUpdateBody(Target target, String nickname, String email, String subject, String phone, List<String> segments, JsonObject data) {
        // Each factory fills only the fields its target needs and leaves the rest null, so unused
        // fields drop out of default Gson output.
        this.target = target;
        this.nickname = nickname;
        this.email = email;
        this.subject = subject;
        this.phone = phone;
        this.segments = segments;
        this.data = data;
    }

    public static CrispAPIConversationMetaUpdateBody updateNickname(String nickname) {
        return new CrispAPIConversationMetaUpdateBody(Target.NICKNAME, nickname, null, null, null, null, null);
    }

    public static CrispAPIConversationMetaUpdateBody updateEmail(String email) {
        return new CrispAPIConversationMetaUpdateBody(Target.EMAIL, null, email, null, null, null, null);
    }

    public static CrispAPIConversationMetaUpdateBody updatePhone(String phone) {
        return new CrispAPIConversationMetaUpdateBody(Target.PHONE, null, null, null, phone, null, null);
    }

    public static CrispAPIConversationMetaUpdateBody updateSegments(List<String> segments) {
        return new CrispAPIConversationMetaUpdateBody(Target.SEGMENTS, null, null, null, null, segments, null);
    }

    public static CrispAPIConversationMetaUpdateBody updateData(JsonObject data) {
        return new CrispAPIConversationMetaUpdateBody(Target.DATA, null, null, null, null, null, data);
    }

    /**
     * Creating from email carries nickname, email and subject together; createFromPhone below
     * omits subject.
     */
    public static CrispAPIConversationMetaUpdateBody createFromEmail(String nickname, String email, String subject) {
        return new CrispAPIConversationMetaUpdateBody(Target.CREATE_EMAIL, nickname, email, subject, null, null, null);
    }

    public static CrispAPIConversationMetaUpdateBody createFromPhone(String nickname, String phone) {
        return new CrispAPIConversationMetaUpdateBody(Target.CREATE_PHONE, nickname, null, null, phone, null, null);
    }


    public Target getTarget() {
        return target;
    }

    public JsonObject getData() {
        return data;
    }

    public String getEmail() {
        return email;
    }

    public String getSubject() {
        return subject;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public List<String> getSegments() {
        return segments;
    }

    /**
     * Serialized by constant name with default Gson; a rename changes the wire value.
     */
    public enum Target {
        DATA,
        EMAIL,
        NICKNAME,
        PHONE,
        SEGMENTS,
        CREATE_EMAIL,
        CREATE_PHONE
    }

}
