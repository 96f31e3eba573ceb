/*
 * Maps a website member entry from the API, which has a type and a details block, and turns
 * operator entries into CrispAPIOperatorData. toOperators converts a list and drops entries that
 * are not usable operators.
 */
package im.crisp.app.network.serial.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class CrispAPIMemberData extends CrispAPIData {

    private Type type;
    private Details details;

    /* Getters */

    public final CrispAPIOperatorData toOperator() {
        // Requires type OPERATOR plus a user id and both names; any other entry yields null. The
        // type check comes first, so details is only read for operators.
        if (type == Type.OPERATOR && details.userId != null && details.firstName != null && details.lastName != null) {
            return new CrispAPIOperatorData(details.userId, details.email, details.avatar, details.firstName,
                    details.lastName, details.role, details.title, details.availability, details.hasToken);
        }
        return null;
    }

    public static List<CrispAPIOperatorData> toOperators(List<CrispAPIMemberData> members) {
        // The result can be shorter than the input, because null conversions are skipped.
        final List<CrispAPIOperatorData> operators = new ArrayList<>(members.size());
        for (CrispAPIMemberData member : members) {
            final CrispAPIOperatorData operator = member.toOperator();
            if (operator != null) {
                operators.add(operator);
            }
        }
        return operators;
    }

    /* Enums */

    public enum Type {
        @SerializedName("invite")
        INVITE("invite"),
        @SerializedName("operator")
        OPERATOR("operator"),
        @SerializedName("sandbox")
        SANDBOX("sandbox");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /* Inner classes */

    public static final class Details {

        @SerializedName("user_id")
        private String userId;
        private String identifier;
        private String key;
        private String email;
        private String avatar;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        private CrispAPIOperatorData.Role role;
        private String title;
        private CrispAPIAvailabilityStatusData.Status availability;
        @SerializedName("has_token")
        private boolean hasToken;
    }
}
