package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import java.net.URL;

/**
 * The participant represents a chat participant.
 */
public final class Participant {

    /**
     * The participant type.
     */
    public enum Type {
        @SerializedName("website")
        WEBSITE,
        @SerializedName("participant")
        PARTICIPANT
    }

    //// Fields

    /** User ID */
    @SerializedName("user_id")
    private String userID;

    /** Participant type (`website` for website operator) */
    @SerializedName("type")
    private Type type;

    /** User nickname */
    @SerializedName("nickname")
    private String nickname;

    /** User avatar URL */
    @SerializedName("avatar")
    private URL avatar;

    //// Constructors
    public Participant(String userID, String nickname, Type type, URL avatar) {
        this.userID = userID;
        this.nickname = nickname;
        this.type = type;
        this.avatar = avatar;
    }

    /**
     * The userID stays null, so equality for such participants can only come from the type.
     */
    public Participant(Type type, String nickname, URL avatar) {
        // For participant type
        this.type = type;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    /**
     * The type stays null, so equality for these participants comes only from the userID.
     */
    public Participant(String userID, String nickname, URL avatar) {
        // For operator type
        this(userID, nickname, null, avatar);
    }


    /// Types

    public static Participant websiteOperator() {
        return new Participant(Type.WEBSITE, null, null);
    }

    /// User ID
    public String getUserID() {
        return userID;
    }

    /// Type
    public Type getType() {
        return type;
    }

    public boolean isWebsite() {
        return Type.WEBSITE.equals(type);
    }

    /// Avatar
    public URL getAvatar() {
        return this.avatar;
    }

    /// Nickname
    public String getNickname() {
        return this.nickname;
    }

    public static Participant fromOperator(Operator operator) {
        // A null operator throws NullPointerException.
        return new Participant(operator.getUserID(), operator.getNickname(), operator.getAvatar());
    }

    @Override
    public boolean equals(Object other) {
        // Same instance
        if (super.equals(other)) {
            return true;
        }

        if (!(other instanceof Participant)) {
            return false;
        }
        boolean isSameUserId = userID != null && ((Participant) other).userID != null && Objects.equals(userID, ((Participant) other).userID);
        boolean isSameType = type != null && ((Participant) other).type != null && Objects.equals(type, ((Participant) other).type);
        // Matches when the userIDs are equal and non-null, or, when either userID is null, when the
        // types are equal and non-null. hashCode is not overridden to match.
        return isSameUserId || (isSameType && (userID == null || ((Participant) other).userID == null));
    }

}
