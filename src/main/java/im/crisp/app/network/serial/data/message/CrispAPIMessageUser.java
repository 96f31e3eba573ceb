/*
 * Describes the sender of a message: an id, a nickname, an avatar and a type that tells website
 * from participant. It is filled either from JSON through Gson, where the id arrives under
 * user_id, or from Nitrite through read, where the id sits under userId and the type is stored as
 * its string value. The two key sets must therefore not be mixed. Factory methods build a user
 * from operator or user-profile data, and package-private mocks build a sample operator and a
 * visitor taken from conversation data. None of these set type, so getType returns null for users
 * built that way.
 */
package im.crisp.app.network.serial.data.message;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIMessageUser implements Mappable {

    public enum Type {

        @SerializedName("website")
        WEBSITE("website"),

        @SerializedName("participant")
        PARTICIPANT("participant");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; an unknown string or null gives null rather than an
         * error, because equals is called on the constant's value with the argument.
         */
        private static Type fromValue(String value) {
            for (Type type : Type.values()) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }
            return null;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * The id has two keys because the JSON field name and the document field name differ: user_id
     * for Gson, userId for Nitrite.
     */
    public static final String USER_ID_RETROFIT_KEY = "user_id";
    public static final String TYPE_KEY = "type";
    public static final String USER_ID_NITRITE_KEY = "userId";
    public static final String NICKNAME_KEY = "nickname";
    public static final String AVATAR_KEY = "avatar";

    @SerializedName(USER_ID_RETROFIT_KEY)
    private String userId;

    private String nickname;
    private String avatar;
    private Type type;

    public CrispAPIMessageUser() {
    }

    /**
     * Private constructor for mocks and factory methods
     */

    private CrispAPIMessageUser(String userId, String nickname) {
        this.userId = userId;
        this.nickname = nickname;
    }

    /**
     * Only id and nickname are copied; avatar and type stay null, and fromUserProfile below
     * behaves the same way.
     */
    public static CrispAPIMessageUser fromOperator(CrispAPIOperatorData crispAPIOperatorData) {
        return new CrispAPIMessageUser(crispAPIOperatorData.getUserId(), crispAPIOperatorData.getNickname());
    }

    public static CrispAPIMessageUser fromUserProfile(CrispAPIUserProfileData crispAPIUserProfileData) {
        return new CrispAPIMessageUser(crispAPIUserProfileData.getUserId(), crispAPIUserProfileData.getNickname());
    }

    /**
     * Mock an operator user with a fixed identity.
     */

    static CrispAPIMessageUser mockOperator() {
        // The fixed identity makes every mocked operator message come from one stable user across
        // calls.
        final CrispAPIMessageUser operatorUser = new CrispAPIMessageUser(
                "30BF6E47-5F6D-4D1D-973F-1620DED76895",
                "Alex"
        );
        operatorUser.avatar = "https://avatars.example/operator/avatar.png";
        return operatorUser;
    }

    /**
     * Mock the visitor from the conversation's session and visitor details.
     */

    static CrispAPIMessageUser mockVisitor(CrispAPIConversationData crispAPIConversationData) {
        // The conversation's session id serves as the user id, so all visitor messages mocked for
        // one conversation share a sender.
        final CrispAPIMessageUser visitorUser = new CrispAPIMessageUser(
                crispAPIConversationData.getSessionId(),
                crispAPIConversationData.getVisitorNickname()
        );
        visitorUser.avatar = crispAPIConversationData.getVisitorAvatar();
        return visitorUser;
    }

    /**
     * Getters
     */

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public Type getType() {
        return type;
    }

    /**
     * Implement Mappable
     */

    @Override
    public Document write(NitriteMapper nitriteMapper) {
        final Document document = new Document();
        // The type is written as its string value, not the enum, so stored documents hold plain
        // strings; a null type is written as null.
        document.put(TYPE_KEY, type != null ? type.getValue() : null);
        document.put(USER_ID_NITRITE_KEY, userId);
        document.put(NICKNAME_KEY, nickname);
        document.put(AVATAR_KEY, avatar);
        return document;
    }

    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
        if (document != null) {
            // Accepts either an enum already held in the document or its string form; the string
            // path maps an unknown value to null, and a value of any other type fails the cast.
            final Object documentType = document.get(TYPE_KEY);
            type = documentType instanceof Type
                    ? (Type) documentType
                    : Type.fromValue((String) documentType);
            userId = (String) document.get(USER_ID_NITRITE_KEY);
            nickname = (String) document.get(NICKNAME_KEY);
            avatar = document.get(AVATAR_KEY, String.class);
        }
    }
}
