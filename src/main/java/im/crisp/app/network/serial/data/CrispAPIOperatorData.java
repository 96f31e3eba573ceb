/*
 * Models one operator profile, which Gson fills from JSON through the snake_case @SerializedName
 * keys. It is stored in a Nitrite collection through explicit write/read methods that map each
 * field to a camelCase document key, and it is also carried through Java serialization by custom
 * writeObject/readObject methods. A class-wide map keyed by operator JSON ID, read and updated
 * only through synchronized static methods, records when each operator was last fetched and
 * reports when an entry is older than ten minutes. A shared comparator orders operators for
 * display, and OperatorDiff gives DiffUtil identity, content checks and bitmask change payloads.
 */
package im.crisp.app.network.serial.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.utils.StringUtils;

import java.util.Objects;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dizitart.no2.Document;
import org.dizitart.no2.IndexType;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;
import org.dizitart.no2.objects.Index;
import org.dizitart.no2.objects.Indices;

/**
 * The index names are the same constants that write() uses as document keys, so an index only
 * finds values if write() stores them under those exact keys; normalizedFirstName gets a full-text
 * index for name search.
 */
@Indices({
        @Index(value = CrispAPIOperatorData.WEBSITE_ID_KEY, type = IndexType.NonUnique),
        @Index(value = CrispAPIOperatorData.OPENED_CONVERSATION_KEY, type = IndexType.NonUnique),
        @Index(value = CrispAPIOperatorData.FIRST_NAME_NORMALIZED_KEY, type = IndexType.Fulltext)
})
public final class CrispAPIOperatorData extends CrispAPIData implements Serializable {
	// Generated once when the class loads, so it stays the same within a process but changes on
	// each app start.
	public static final String CLARK_USER_ID = UUID.randomUUID().toString();

	// The *_RETROFIT_KEY names match the JSON fields given in @SerializedName, and the
	// *_NITRITE_KEY names are the document keys; for example, the user ID is read from "user_id"
	// but stored as "userId".
	public static final String USER_ID_RETROFIT_KEY = "user_id";
	public static final String USER_ID_NITRITE_KEY = "userId";
	public static final String WEBSITE_ID_KEY = "websiteID";
	public static final String EMAIL_KEY = "email";
	public static final String AVATAR_KEY = "avatar";
	public static final String FIRST_NAME_RETROFIT_KEY = "first_name";
	public static final String FIRST_NAME_NITRITE_KEY = "firstName";
	public static final String FIRST_NAME_NORMALIZED_KEY = "normalizedFirstName";
	public static final String LAST_NAME_RETROFIT_KEY = "last_name";
	public static final String LAST_NAME_NITRITE_KEY = "lastName";
	public static final String ROLE_KEY = "role";
	public static final String TITLE_KEY = "title";
	public static final String AVAILABILITY_KEY = "availability";
	public static final String HAS_TOKEN_RETROFIT_KEY = "has_token";
	public static final String HAS_TOKEN_NITRITE_KEY = "hasToken";
	public static final String OPENED_CONVERSATION_KEY = "openedConversation";
	public static final String TIMESTAMP_KEY = "timestamp";

	public enum Role {
		@SerializedName("owner")
		OWNER("owner"), @SerializedName("member")
		MEMBER("member");

		private final String value;

		Role(final String value) {
			this.value = value;
		}

		/**
		 * Matches on the exact lowercase value; an unknown or null value finds no match and
		 * returns null, without throwing.
		 */
		private static Role fromValue(final String value) {
			for (final Role role : values()) {
				if (role.getValue().equals(value)) {
					return role;
				}
			}
			return null;
		}

		public final String getValue() {
			return value;
		}
	}

	// Map Operator JSON ID (key) to latest fetch dates (value)
	private static HashMap<String, Date> sFetchedTimestamps = new HashMap<>(1);

	// As the Nitrite @Id, the user ID allows one stored document per operator.
	@NonNull
	@SerializedName(USER_ID_RETROFIT_KEY)
	@Id
	private String userId;

	private String websiteID;

	private String email;

	private String avatar;

	@NonNull
	@SerializedName(FIRST_NAME_RETROFIT_KEY)
	private String firstName;

	@NonNull
	@SerializedName(LAST_NAME_RETROFIT_KEY)
	private String lastName;

	private Role role;

	private String title;

	private CrispAPIAvailabilityStatusData.Status availability;

	@SerializedName(HAS_TOKEN_RETROFIT_KEY)
	private boolean hasToken;

	private Date timestamp;

	// Transient fields
	private transient String openedConversation;
	// Transient fields are skipped by Gson's default rules, so they are set locally; write() and
	// writeObject still persist them explicitly.
	private transient String normalizedFirstName;
	private transient boolean selected;

	public CrispAPIOperatorData(@NonNull final String userID, @NonNull final String email,
							@NonNull final String avatar, @NonNull final String firstName,
							@NonNull final String lastName, @NonNull final Role role,
							final String title,
							@NonNull final CrispAPIAvailabilityStatusData.Status availability,
							final boolean hasToken) {
		userId = userID;
		this.email = email;
		this.avatar = avatar;
		this.firstName = firstName;
		this.lastName = lastName;
		this.role = role;
		this.title = title;
		this.availability = availability;
		this.hasToken = hasToken;
		timestamp = new Date();
		// Computed here so the full-text index has a value; objects Gson builds skip this
		// constructor and need normalizeFirstname() called.
		normalizedFirstName = StringUtils.normalize(this.firstName);
	}

	public String getAvatar() {
		return avatar;
	}

	public boolean isOnline() {
		return (availability == CrispAPIAvailabilityStatusData.Status.ONLINE);
	}

	public void setAvailability(final CrispAPIAvailabilityStatusData.Status availability) {
		this.availability = availability;
	}

	public String getFirstname() {
		return firstName;
	}

	public void normalizeFirstname() {
		normalizedFirstName = StringUtils.normalize(firstName);
	}

	public String getLastname() {
		return lastName;
	}

	public String getNickname() {
		// Joins the two names with one space, e.g. "Jo" and "Park" give "Jo Park".
		return firstName + " " + lastName;
	}

	public String getUserId() {
		return userId;
	}

	public void setWebsiteID(String websiteID) {
		this.websiteID = websiteID;
	}

	public void setTimestamp() {
		this.timestamp = new Date();
	}

	public String getOpenedConversation() {
		return openedConversation;
	}

	public void setOpenedConversation(final String openedConversation) {
		this.openedConversation = openedConversation;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	// Compares this instance's own timestamp with now; 600000 ms is ten minutes, and because the
	// test is strictly greater, exactly ten minutes still returns false. The timestamp must be set
	// first, by the constructor or by setTimestamp().
	public boolean mustBeFetch() {
		final Date now = new Date();
		return (now.getTime() - timestamp.getTime() > 600000L);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// When the parent's equality check fails, two operators are still equal if their user IDs
		// match.
		return super.equals(obj) ||
				obj instanceof CrispAPIOperatorData && userId.equals(((CrispAPIOperatorData) obj).getUserId());
	}

	// Sorted by status then lastname then firstname
	private static final Comparator<CrispAPIOperatorData> sComparator = (first, second) -> {
		// Online operators sort before offline ones; for example, an online "Zed" comes before an
		// offline "Abe" whatever their names.
		final boolean firstIsOnline = first.isOnline();
		if ((firstIsOnline != second.isOnline())) {
			return (firstIsOnline ? -1 : 1);
		} else {
			final String firstLastname = first.getLastname();
			final String secondLastname = second.getLastname();
			// Names are compared ignoring case, so "doe" and "Doe" tie on last name and the first
			// name decides.
			if (!firstLastname.equalsIgnoreCase(secondLastname)) {
				return firstLastname.compareToIgnoreCase(secondLastname);
			} else {
				return (first.getFirstname().compareToIgnoreCase(second.getFirstname()));
			}
		}
	};

	public static Comparator<CrispAPIOperatorData> getComparator() {
		return sComparator;
	}

	// If last timestamp is older than 10 minutes
	public synchronized static boolean mustBeFetch(final String operatorJsonID) {
		final Date timestamp = sFetchedTimestamps.get(operatorJsonID);
		final Date now = new Date();
		return (timestamp == null || now.getTime() - timestamp.getTime() > 600000L);
	}

	public synchronized static void setFetched(final String operatorJsonID) {
		sFetchedTimestamps.put(operatorJsonID, new Date());
	}

	// Keys the map by user ID; if the list holds two operators with the same ID, the later one
	// replaces the earlier.
	public static Map<String, CrispAPIOperatorData> toMap(final List<CrispAPIOperatorData> operatorsList) {
		final HashMap<String, CrispAPIOperatorData> operatorsMap = new HashMap<>(operatorsList.size());
		for (CrispAPIOperatorData operator : operatorsList) {
			operatorsMap.put(operator.getUserId(), operator);
		}
		return operatorsMap;
	}

	// Only sets the first item's flag; it does not clear the selected flag on any other item, and
	// an empty list is left unchanged.
	public static void selectFirst(final List<CrispAPIOperatorData> operatorsList) {
		if (!operatorsList.isEmpty()) {
			// By default select first operator
			operatorsList.get(0).setSelected(true);
		}
	}

	@Override
	public Document write(NitriteMapper nitriteMapper) {
		// Starts from the parent's document so its fields are kept, then adds this class's keys to
		// it.
		final Document document = super.write(nitriteMapper);
		document.put(USER_ID_NITRITE_KEY, userId);
		document.put(EMAIL_KEY, email);
		document.put(AVATAR_KEY, avatar);
		document.put(FIRST_NAME_NITRITE_KEY, firstName);
		document.put(LAST_NAME_NITRITE_KEY, lastName);
		// Role is stored as its string value, while availability is stored as the enum object
		// itself.
		document.put(ROLE_KEY, (role != null ? role.getValue() : null));
		document.put(TITLE_KEY, title);
		document.put(AVAILABILITY_KEY, availability);
		document.put(HAS_TOKEN_NITRITE_KEY, hasToken);
		document.put(WEBSITE_ID_KEY, websiteID);
		document.put(TIMESTAMP_KEY, timestamp);
		// Transient
		document.put(OPENED_CONVERSATION_KEY, openedConversation);
		document.put(FIRST_NAME_NORMALIZED_KEY, normalizedFirstName);
		return document;
	}

	@Override
	public void read(NitriteMapper nitriteMapper, Document document) {
		super.read(nitriteMapper, document);
		if (document != null) {
			userId = (String) document.get(USER_ID_NITRITE_KEY);
			email = (String) document.get(EMAIL_KEY);
			avatar = (String) document.get(AVATAR_KEY);
			firstName = (String) document.get(FIRST_NAME_NITRITE_KEY);
			lastName = (String) document.get(LAST_NAME_NITRITE_KEY);
			final Object roleDumpValue = document.get(ROLE_KEY);
			// Accepts either a Role object or its string form; an unrecognized string yields a
			// null role.
			role = (roleDumpValue instanceof Role ? (Role) roleDumpValue : Role.fromValue((String) roleDumpValue));
			title = (String) document.get(TITLE_KEY);
			availability = (CrispAPIAvailabilityStatusData.Status) document.get(AVAILABILITY_KEY);
			hasToken = (boolean) document.get(HAS_TOKEN_NITRITE_KEY);
			websiteID = (String) document.get(WEBSITE_ID_KEY);
			timestamp = (Date) document.get(TIMESTAMP_KEY);
			// Transient
			openedConversation = (String) document.get(OPENED_CONVERSATION_KEY);
			normalizedFirstName = document.get(FIRST_NAME_NORMALIZED_KEY, String.class);
		}
	}

	// Writes the fields in a fixed order that readObject reads back in the same sequence; a field
	// added or moved in one method must be changed in the other at the same position.
	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		outputStream.writeObject(userId);
		outputStream.writeObject(email);
		outputStream.writeObject(avatar);
		outputStream.writeObject(firstName);
		outputStream.writeObject(lastName);
		outputStream.writeObject(role);
		outputStream.writeObject(title);
		outputStream.writeObject(availability);
		outputStream.writeBoolean(hasToken);
		outputStream.writeObject(websiteID);
		// The timestamp is written as epoch milliseconds, which requires it to be non-null at this
		// point.
		outputStream.writeLong(timestamp.getTime());
		// Transient
		outputStream.writeObject(openedConversation);
		outputStream.writeObject(normalizedFirstName);
	}

	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		userId = (String) inputStream.readObject();
		email = (String) inputStream.readObject();
		avatar = (String) inputStream.readObject();
		firstName = (String) inputStream.readObject();
		lastName = (String) inputStream.readObject();
		role = (Role) inputStream.readObject();
		title = (String) inputStream.readObject();
		availability = (CrispAPIAvailabilityStatusData.Status) inputStream.readObject();
		hasToken = inputStream.readBoolean();
		websiteID = (String) inputStream.readObject();
		// Rebuilds the Date from the milliseconds written by writeObject.
		timestamp = new Date(inputStream.readLong());
		// Transient
		openedConversation = (String) inputStream.readObject();
		normalizedFirstName = (String) inputStream.readObject();
	}

	// Builds an operator with fixed contact details, the member role, no title and hasToken false;
	// the website ID is set afterwards because the constructor does not take one.
	private static CrispAPIOperatorData mockOne(@NonNull final String operatorID,
										@NonNull final String avatar,
										@NonNull final CrispAPIAvailabilityStatusData.Status availability,
										final String websiteID) {
		final CrispAPIOperatorData firstOperator = new CrispAPIOperatorData(operatorID,
				"john.doe@example.com",
				avatar,
				"Clark",
				"Doe",
				CrispAPIOperatorData.Role.MEMBER,
				null,
				availability,
				false);
		firstOperator.setWebsiteID(websiteID);
		return firstOperator;
	}

	// Uses CLARK_USER_ID, so repeated calls within one process give operators that are equal by
	// user ID.
	public static CrispAPIOperatorData mockClark(final String websiteID) {
		return mockOne(CLARK_USER_ID, "https://media.example/operators/clark/avatar.png",
				CrispAPIAvailabilityStatusData.Status.ONLINE, websiteID);
	}

	public static List<CrispAPIOperatorData> mockList(final String websiteID) {
		final CrispAPIOperatorData firstOperator = mockClark(websiteID);
		final CrispAPIOperatorData secondOperator = mockPhilippa(websiteID);
		// Arrays.asList gives a fixed-size list, so adding or removing items throws, although
		// elements can still be changed, as selectFirst does.
		return Arrays.asList(firstOperator, secondOperator);
	}

	private static CrispAPIOperatorData mockPhilippa(final String websiteID) {
		// Takes a fresh random ID on each call, so each result is a distinct operator.
		return mockOne(UUID.randomUUID().toString(), "https://media.example/operators/philippa/avatar.png",
				CrispAPIAvailabilityStatusData.Status.ONLINE, websiteID);
	}

	public static final class OperatorDiff extends DiffUtil.ItemCallback<CrispAPIOperatorData> {

		/**
		 * Each flag is a distinct power of two so that they can be summed into a bitmask; a
		 * selection change plus an avatar change gives 1 + 2 = 3.
		 */
		public static final int UPDATE_SELECTED = 1;
		public static final int UPDATE_AVATAR = 2;
		public static final int UPDATE_NICKNAME = 4;

		@Override
		public boolean areItemsTheSame(@NonNull CrispAPIOperatorData oldItem, @NonNull CrispAPIOperatorData newItem) {
			// Identity is the user ID alone, so an operator whose profile was edited is treated as
			// the same row.
			return Objects.equals(oldItem.userId, newItem.userId);
		}

		@Override
		public boolean areContentsTheSame(@NonNull CrispAPIOperatorData oldItem, @NonNull CrispAPIOperatorData newItem) {
			// Only the avatar, the two names and the selected flag count as content, so a change
			// to availability, role or title by itself does not mark the row changed.
			return (Objects.equals(oldItem.avatar, newItem.avatar) &&
					Objects.equals(oldItem.firstName, newItem.firstName) &&
					Objects.equals(oldItem.lastName, newItem.lastName) &&
					oldItem.selected == newItem.selected);
		}

		@Nullable
		@Override
		public Object getChangePayload(@NonNull CrispAPIOperatorData oldItem, @NonNull CrispAPIOperatorData newItem) {
			// Checks the same fields as areContentsTheSame and adds a flag for each one that
			// differs; for example, a changed last name alone returns 4.
			int changed = 0;

			if (oldItem.selected != newItem.selected) {
				changed += UPDATE_SELECTED;
			}

			if (!Objects.equals(oldItem.avatar, newItem.avatar)) {
				changed += UPDATE_AVATAR;
			}

			if (!Objects.equals(oldItem.firstName, newItem.firstName) ||
					!Objects.equals(oldItem.lastName, newItem.lastName)) {
				changed += UPDATE_NICKNAME;
			}

			return changed;
		}
	}
}
