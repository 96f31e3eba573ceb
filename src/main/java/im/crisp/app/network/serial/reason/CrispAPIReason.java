/*
 * Turns a reason reported by the API, given as a string or an int code, into a numeric code and,
 * through getLocalized, into a user-facing message from Android string resources. The string
 * constructor pairs genericValues with genericCodes by position. Any string it does not find gets
 * UNKNOWN_CODE. Subclasses call that constructor first and, if the code is still UNKNOWN_CODE,
 * look the string up in their own lists. Their getLocalized overrides handle their own codes and
 * pass every other code to this class, which returns null for the listed success codes, specific
 * text for four error codes and a default network error for the rest.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import im.crisp.app.R;

import java.util.Arrays;
import java.util.List;

/**
 * Built either from a raw API string, which keeps the string in value, or from a code alone, which
 * leaves value null.
 */
public class CrispAPIReason {
	/**
	 * Fallback for strings with no match; subclass constructors test for this value to decide
	 * whether to try their own strings, so "unknown" and an unmatched string end up with the same
	 * code.
	 */
	public static final int UNKNOWN_CODE = 0;
	private static final String UNKNOWN_VALUE = "unknown";

	public static final int RESOLVED_CODE = 1;
	private static final String RESOLVED_VALUE = "resolved";

	public static final int LISTED_CODE = 2;
	private static final String LISTED_VALUE = "listed";

	public static final int REQUESTED_CODE = 3;
	private static final String REQUESTED_VALUE = "requested";

	public static final int UPDATED_CODE = 4;
	private static final String UPDATED_VALUE = "updated";

	public static final int READ_CODE = 5;
	private static final String READ_VALUE = "read";

	public static final int SAVED_CODE = 6;
	private static final String SAVED_VALUE = "saved";

	public static final int DELETED_CODE = 7;
	private static final String DELETED_VALUE = "deleted";

	public static final int ADDED_CODE = 8;
	private static final String ADDED_VALUE = "added";

	/**
	 * Error codes count down from -1 here while subclasses use -37 and below and 15 and up; every
	 * switch in getLocalized shares this one int space, so a new code must not equal any subclass
	 * constant.
	 */
	public static final int QUOTA_LIMIT_EXCEEDED_CODE = -1;
	private static final String QUOTA_LIMIT_EXCEEDED_VALUE = "quota_limit_exceeded";

	public static final int RATE_LIMITED_CODE = -2;
	private static final String RATE_LIMITED_VALUE = "rate_limited";

	public static final int INVALID_SESSION_CODE = -3;
	private static final String INVALID_SESSION_VALUE = "invalid_session";

	public static final int NOT_ALLOWED_CODE = -4;
	private static final String NOT_ALLOWED_VALUE = "not_allowed";

	public static final int NOT_SUBSCRIBED_CODE = -5;
	private static final String NOT_SUBSCRIBED_VALUE = "not_subscribed";

	public static final int WEBSITE_NOT_FOUND_CODE = -6;
	private static final String WEBSITE_NOT_FOUND_VALUE = "website_not_found";

	public static final int CONVERSATION_NOT_FOUND_CODE = -7;
	private static final String CONVERSATION_NOT_FOUND_VALUE = "conversation_not_found";

	public static final int SUBSCRIPTION_UPGRADE_REQUIRED_CODE = -8;
	private static final String SUBSCRIPTION_UPGRADE_REQUIRED_VALUE = "subscription_upgrade_required";

	public static final int SESSION_NOT_FOUND_CODE = -9;
	private static final String SESSION_NOT_FOUND_VALUE = "session_not_found";

	public static final int PEOPLE_NOT_FOUND_CODE = -10;
	private static final String PEOPLE_NOT_FOUND_VALUE = "people_not_found";

	public static final int HELPDESK_NOT_CONFIGURED_CODE = -11;
	private static final String HELPDESK_NOT_CONFIGURED_VALUE = "helpdesk_not_configured";

	public static final int PROFILE_NOT_FOUND_CODE = -12;
	private static final String PROFILE_NOT_FOUND_VALUE = "profile_not_found";

	public static final int EMAIL_NOT_AVAILABLE_CODE = -13;
	private static final String EMAIL_NOT_AVAILABLE_VALUE = "email_not_available";

	public static final int PASSWORD_UNVERIFIED_CODE = -14;
	private static final String PASSWORD_UNVERIFIED_VALUE = "password_unverified";

	public static final int PHONE_REQUIRED_CODE = -15;
	private static final String PHONE_REQUIRED_VALUE = "phone_required";

	public static final int NOTIFICATION_NOT_FOUND_CODE = -16;
	private static final String NOTIFICATION_NOT_FOUND_VALUE = "notification_not_found";

	public static final int SHORTCUT_NOT_FOUND_CODE = -17;
	private static final String SHORTCUT_NOT_FOUND_VALUE = "shortcut_not_found";

	public static final int SCHEDULE_NOT_FOUND_CODE = -18;
	private static final String SCHEDULE_NOT_FOUND_VALUE = "schedule_not_found";

	public static final int REMOVAL_NOT_PERMITTED_CODE = -19;
	private final static String REMOVAL_NOT_PERMITTED_VALUE = "removal_not_permitted";

	/**
	 * Protected so subclass constructors can overwrite the code after the generic lookup has run.
	 */
	protected int code;
	protected String value;

	/**
	 * genericCodes and genericValues are parallel lists: entry i of one pairs with entry i of the
	 * other, so an addition must go at the same position in both; for example "listed" sits at
	 * index 2 and genericCodes.get(2) is LISTED_CODE, 2.
	 */
	private static final List<Integer> genericCodes = Arrays.asList(
			UNKNOWN_CODE, RESOLVED_CODE, LISTED_CODE, REQUESTED_CODE, UPDATED_CODE, READ_CODE, SAVED_CODE, DELETED_CODE, ADDED_CODE,
			QUOTA_LIMIT_EXCEEDED_CODE, RATE_LIMITED_CODE, INVALID_SESSION_CODE, NOT_ALLOWED_CODE, NOT_SUBSCRIBED_CODE, WEBSITE_NOT_FOUND_CODE, CONVERSATION_NOT_FOUND_CODE,
			SUBSCRIPTION_UPGRADE_REQUIRED_CODE, SESSION_NOT_FOUND_CODE, PEOPLE_NOT_FOUND_CODE, HELPDESK_NOT_CONFIGURED_CODE, PROFILE_NOT_FOUND_CODE, EMAIL_NOT_AVAILABLE_CODE,
			PASSWORD_UNVERIFIED_CODE, PHONE_REQUIRED_CODE, NOTIFICATION_NOT_FOUND_CODE, SHORTCUT_NOT_FOUND_CODE, SCHEDULE_NOT_FOUND_CODE, REMOVAL_NOT_PERMITTED_CODE
	);

	private static final List<String> genericValues = Arrays.asList(
			UNKNOWN_VALUE, RESOLVED_VALUE, LISTED_VALUE, REQUESTED_VALUE, UPDATED_VALUE, READ_VALUE, SAVED_VALUE, DELETED_VALUE, ADDED_VALUE,
			QUOTA_LIMIT_EXCEEDED_VALUE, RATE_LIMITED_VALUE, INVALID_SESSION_VALUE, NOT_ALLOWED_VALUE, NOT_SUBSCRIBED_VALUE, WEBSITE_NOT_FOUND_VALUE, CONVERSATION_NOT_FOUND_VALUE,
			SUBSCRIPTION_UPGRADE_REQUIRED_VALUE, SESSION_NOT_FOUND_VALUE, PEOPLE_NOT_FOUND_VALUE, HELPDESK_NOT_CONFIGURED_VALUE, PROFILE_NOT_FOUND_VALUE, EMAIL_NOT_AVAILABLE_VALUE,
			PASSWORD_UNVERIFIED_VALUE, PHONE_REQUIRED_VALUE, NOTIFICATION_NOT_FOUND_VALUE, SHORTCUT_NOT_FOUND_VALUE, SCHEDULE_NOT_FOUND_VALUE, REMOVAL_NOT_PERMITTED_VALUE
	);

	/**
	 * Sets no string, so getValue returns null for reasons built this way.
	 */
	public CrispAPIReason(int code) {
		this.code = code;
	}

	/**
	 * Matching uses String.equals, so it is exact and case-sensitive.
	 */
	public CrispAPIReason(String value) {
		int index;

		this.value = value;
		// A null or unlisted string gives -1; for example "rate_limited" gives index 10, which
		// maps to RATE_LIMITED_CODE -2, while "Rate_Limited" gives -1 and so UNKNOWN_CODE.
		index = CrispAPIReason.genericValues.indexOf(value);
		this.code = (index != -1) ? CrispAPIReason.genericCodes.get(index) : CrispAPIReason.UNKNOWN_CODE;
	}

	public final int getCode() {
		return this.code;
	}

	public final String getValue() {
		return this.value;
	}

	/**
	 * The success codes return null without touching context; every other code reads a string
	 * resource, so context must be non-null for those.
	 */
	public String getLocalized(Context context) {
		switch (this.code) {
			case CrispAPIReason.EMAIL_NOT_AVAILABLE_CODE:
				return context.getString(R.string.user_profile_textinput_error_email_unavailable);

			case CrispAPIReason.PHONE_REQUIRED_CODE:
				return context.getString(R.string.user_profile_textinput_error_phone_2fa);

			case CrispAPIReason.PASSWORD_UNVERIFIED_CODE:
				return context.getString(R.string.user_profile_dialog_error_password);

			case CrispAPIReason.INVALID_SESSION_CODE:
				return context.getString(R.string.error_invalid_session);

			// Success
			case RESOLVED_CODE:
			case LISTED_CODE:
			case REQUESTED_CODE:
			case UPDATED_CODE:
			case READ_CODE:
			case SAVED_CODE:
			case DELETED_CODE:
			case ADDED_CODE:
				// Null marks an outcome with no message to show.
				return null;

			// Reached by UNKNOWN_CODE and by any code not listed above, including subclass codes
			// that the subclass override does not handle itself.
			default:
				return context.getString(R.string.error_network_default);
		}
	}
}
