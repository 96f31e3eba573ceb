package im.crisp.app.network.serial.data.people;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.CrispAPIActive;
import im.crisp.app.network.serial.data.CrispAPIData;
import im.crisp.app.network.serial.data.CrispAPIGeolocationData;
import im.crisp.app.utils.EnvironmentUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;

/**
 * Class representing a profile data in the People API.
 */
public final class CrispAPIPeopleProfileData extends CrispAPIData {

    /**
     * Key constant for people ID as used in Nitrite.
     */
    public static final String PEOPLE_ID_NITRITE_KEY = "peopleId";
    /**
     * Network JSON uses snake_case names while the local Nitrite store uses camelCase, so fields
     * with multi-word names have one key for each side.
     */
    private static final String PEOPLE_ID_RETROFIT_KEY = "people_id";

    private static final String ACTIVE_KEY = "active";
    private static final String COMPANY_KEY = "company";
    private static final String SEGMENTS_KEY = "segments";
    private static final String NOTEPAD_KEY = "notepad";
    private static final String PERSON_KEY = "person";
    private static final String EMAIL_KEY = "email";
    private static final String DATA_KEY = "data";

    private static final String SCORE_KEY = "score";

    /**
     * Nitrite-side name of the creation timestamp; it must match between write and read or stored
     * values are lost.
     */
    private static final String CREATED_AT_NITRITE_KEY = "createdAt";
    private static final String CREATED_AT_RETROFIT_KEY = "created_at";

    private static final String UPDATED_AT_NITRITE_KEY = "updatedAt";
    private static final String UPDATED_AT_RETROFIT_KEY = "updated_at";

    /**
     * People ID.
     */
    @SerializedName(PEOPLE_ID_RETROFIT_KEY)
    @Id
    private String peopleId;

    /**
     * Representative email of the profile.
     */
    private String email;

    /**
     * Person data.
     */
    private Person person;

    /**
     * Company data.
     */
    private Company company;

    /**
     * Segments list.
     */
    private List<String> segments;

    /**
     * Notepad data.
     */
    private String notepad;

    /**
     * Profile active data.
     */
    private CrispAPIActive active;

    /**
     * Profile score, -1 when unset.
     */
    private int score = -1;

    /**
     * Creation timestamp.
     */
    @SerializedName(CREATED_AT_RETROFIT_KEY)
    private long createdAt;

    /**
     * Update timestamp.
     */
    @SerializedName(UPDATED_AT_RETROFIT_KEY)
    private long updatedAt = new Date().getTime(); // Milliseconds

    /**
     * Custom profile data passed as a JSON formatted object.
     */
    private JsonObject data;

    /**
     * Gets people profile ID.
     *
     * @return People profile ID.
     */
    public String getPeopleId() {
        return peopleId;
    }

    /**
     * Gets custom stored data appended to the people profile.
     *
     * @return People properties.
     */
    public JsonObject getData() {
        // Returns a new empty object when no data is stored, so callers never get null; changes
        // made to that empty object are not kept on the profile.
        return data != null ? data : new JsonObject();
    }

    /**
     * Retrieves a primitive value from the custom data by key.
     *
     * @param key The key of the primitive value to retrieve from the JSON object.
     * @return The corresponding {@link JsonPrimitive} object associated with the key.
     * <p>
     * - If the key exists and the associated value is a JSON primitive, it is returned.
     * - If the key does not exist, or the associated value is not a JSON primitive,
     * {@code null} is returned.
     */
    public JsonPrimitive getDataValue(String key) {
        // Missing data, a missing key, or a non-primitive value such as a nested object or array
        // all give null, so callers only need one check.
        final JsonElement value = data != null ? data.get(key) : null;
        return value != null && value.isJsonPrimitive() ? value.getAsJsonPrimitive() : null;
    }

    /**
     * Sets custom stored data appended to the people profile.
     *
     * @param data People properties.
     */
    public void setData(JsonObject data) {
        this.data = data;
    }

    /**
     * Gets notepad data.
     *
     * @return Notepad.
     */
    public String getNotepad() {
        // Absent notepad reads as an empty string, never null.
        return notepad != null ? notepad : "";
    }

    /**
     * Sets notepad data.
     *
     * @param notepad Notepad.
     */
    public void setNotepad(String notepad) {
        // Null is stored as an empty string, so after this call the notepad field is never null.
        this.notepad = notepad != null ? notepad : "";
    }

    /**
     * Gets the company name of the profile.
     *
     * @return Company name.
     */
    public String getCompanyName() {
        return company != null ? company.name : null;
    }

    /**
     * Gets the company website of the profile.
     *
     * @return Company website.
     */
    public String getCompanyWebsite() {
        return company != null ? company.domain : null;
    }

    /**
     * Gets representative email of the profile.
     *
     * @return Email.
     */
    public String getEmail() {
        // An empty email string is reported as null, so callers treat "" and null alike.
        return email != null && !email.isEmpty() ? email : null;
    }

    /**
     * Sets representative email of the profile.
     *
     * @param email Email.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Gets avatar URL of the profile.
     *
     * @return Avatar URL.
     */
    public String getPersonAvatar() {
        return person != null ? person.getAvatar() : null;
    }

    /**
     * Gets city location of the profile.
     *
     * @return City location.
     */
    public String getPersonCity() {
        // City and country fall back to an empty string, while avatar, nickname and phone fall
        // back to null; callers must handle both conventions.
        return person != null ? person.getCity() : "";
    }

    /**
     * Gets country location of the profile.
     *
     * @return Country location.
     */
    public String getPersonCountry() {
        return person != null ? person.getCountry() : "";
    }

    /**
     * Gets detected locales of the profile.
     *
     * @return Detected locales.
     */
    public List<Locale> getPersonLocales() {
        return person != null ? person.getLocales() : null;
    }

    /**
     * Gets the first detected locale of the profile.
     *
     * @return Detected locale.
     */
    public Locale getPersonDetectedLocale() {
        final List<Locale> detectedLocales = person != null ? person.getLocales() : null;
        // Only the first locale is returned; an empty or missing list gives null.
        return detectedLocales != null && !detectedLocales.isEmpty() ? detectedLocales.get(0) : null;
    }

    /**
     * Gets nickname of the profile.
     *
     * @return Nickname.
     */
    public String getPersonNickname() {
        return person != null ? person.getNickname() : null;
    }

    /**
     * Sets nickname of the profile.
     *
     * @param nickname Nickname.
     */
    public void setPersonNickname(String nickname) {
        // Without person data, a Person holding only the nickname is created, and every other
        // person field stays null until a full payload arrives through update.
        if (person == null) {
            // Update nickname without updating full person data
            person = Person.updateNickname(nickname);
        } else {
            // Update nickname using person data
            person.setNickname(nickname);
        }
    }

    /**
     * Gets phone of the profile.
     *
     * @return Phone.
     */
    public String getPersonPhone() {
        return person != null ? person.getPhone() : null;
    }

    /**
     * Sets phone of the profile.
     *
     * @param phone Phone.
     */
    public void setPersonPhone(String phone) {
        // Same as the nickname case: with no person data yet, a Person carrying only the phone is
        // created, and its other fields remain null.
        if (person == null) {
            // Update phone without updating full person data
            person = Person.updatePhone(phone);
        } else {
            // Update phone using person data
            person.setPhone(phone);
        }
    }

    /**
     * Gets timezone of the profile.
     *
     * @return Timezone.
     */
    public int getPersonTimezone() {
        // Zero is returned both when no person data exists and when the timezone is actually zero,
        // so the two cases cannot be told apart here.
        return person != null ? person.timezone : 0;
    }

    /**
     * Updates the local instance of the profile data.
     *
     * @param data Latest profile data.
     * @return Properties mask representing properties updates made to the data object.
     */
    public int update(CrispAPIPeopleProfileData data) {
        // Update timestamp
        updatedAt = data.updatedAt;

        // Each field copied from the incoming data sets one bit in this mask, so callers can tell
        // which parts changed; for example, an update that carries only email and notepad returns
        // 1 | 0x10 = 0x11. A null field in the incoming data means "not sent" and leaves the local
        // value untouched, so a partial payload never erases stored fields.
        int properties = 0;
        if (data.email != null) {
            email = data.email;
            properties |= 1;
        }
        if (data.person != null) {
            person = data.person;
            properties |= 2;
        }
        if (data.company != null) {
            company = data.company;
            properties |= 4;
        }
        if (data.segments != null) {
            segments = data.segments;
            properties |= 8;
        }
        if (data.notepad != null) {
            notepad = data.notepad;
            properties |= 0x10;
        }
        if (data.active != null) {
            active = data.active;
            properties |= 0x20;
        }
        // Score uses -1 as its "unset" marker instead of null, so any incoming value of 0 or more
        // counts as sent and sets bit 0x40, while -1 keeps the current score.
        if (data.score > -1) {
            score = data.score;
            properties |= 0x40;
        }
        // The incoming custom data object replaces the whole local object rather than being merged
        // key by key, so keys missing from the new object are dropped.
        if (data.data != null) {
            this.data = data.data;
            properties |= 0x80;
        }

        return properties;
    }

    @Override
    public boolean equals(Object object) {
        // Two profiles are treated as equal when the parent comparison matches or when their
        // people IDs match, so a freshly fetched copy equals the cached one even if other fields
        // differ.
        return super.equals(object) || (object instanceof CrispAPIPeopleProfileData && ((CrispAPIPeopleProfileData) object).peopleId.equals(peopleId));
    }

    // Mappable

    @Override
    public Document write(NitriteMapper mapper) {
        // The parent's fields are written first and this class adds its own keys to the same
        // document, so key names must not collide with those the parent writes.
        final Document document = super.write(mapper);

        // Stored under the Nitrite key, not the key used on the network, so the stored document
        // and the JSON payload use different names for this ID.
        document.put(PEOPLE_ID_NITRITE_KEY, peopleId);

        document.put(EMAIL_KEY, email);

        // Nested objects are written as sub-documents, and null is stored when they are absent so
        // read can detect them and skip them.
        document.put(PERSON_KEY, person != null ? person.write(mapper) : null);
        document.put(COMPANY_KEY, company != null ? company.write(mapper) : null);

        document.put(SEGMENTS_KEY, segments);
        document.put(NOTEPAD_KEY, notepad);

        document.put(ACTIVE_KEY, active != null ? active.write(mapper) : null);

        document.put(SCORE_KEY, score);

        document.put(CREATED_AT_NITRITE_KEY, createdAt);
        document.put(UPDATED_AT_NITRITE_KEY, updatedAt);

        // Custom JSON data is converted to a Nitrite document so it can be stored, and read
        // converts it back to JSON.
        document.put(DATA_KEY, CrispDatabase.toDocument(data));

        return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
        // The parent's fields are read first, mirroring the order used in write.
        super.read(mapper, document);
        if (document != null) {
            peopleId = document.get(PEOPLE_ID_NITRITE_KEY, String.class);

            email = document.get(EMAIL_KEY, String.class);

            // Nested objects are rebuilt only when their sub-document is present; otherwise the
            // current field value is kept.
            final Document personDocument = document.get(PERSON_KEY, Document.class);
            if (personDocument != null) {
                person = new Person();
                person.read(mapper, personDocument);
            }

            final Document companyDocument = document.get(COMPANY_KEY, Document.class);
            if (companyDocument != null) {
                company = new Company();
                company.read(mapper, companyDocument);
            }

            // The segments list is stored as a raw list of strings and read back through an
            // unchecked cast.
            segments = (List<String>) document.get(SEGMENTS_KEY);
            notepad = document.get(NOTEPAD_KEY, String.class);

            final Document activeDocument = document.get(ACTIVE_KEY, Document.class);
            if (activeDocument != null) {
                active = new CrispAPIActive();
                active.read(mapper, activeDocument);
            }

            // Score, timestamps and timezones are read as boxed values and unboxed into primitive
            // fields.
            score = document.get(SCORE_KEY, Integer.class);

            createdAt = document.get(CREATED_AT_NITRITE_KEY, Long.class);
            updatedAt = document.get(UPDATED_AT_NITRITE_KEY, Long.class);

            // Only a stored document is turned back into JSON; any other stored value leaves data
            // as it was.
            final Object documentValue = document.get(DATA_KEY);
            if (documentValue instanceof Document) {
                data = CrispDatabase.toJson((Document) documentValue);
            }
        }
    }

    /**
     * Class representing a company profile data in Crisp.
     */
    private static final class Company implements Mappable {

        private static final String NAME_KEY = "name";
        private static final String LEGAL_NAME_NITRITE_KEY = "legalName";
        private static final String LEGAL_NAME_RETROFIT_KEY = "legal_name";
        private static final String DOMAIN_KEY = "domain";
        private static final String URL_KEY = "url";
        private static final String DESCRIPTION_KEY = "description";
        private static final String TIMEZONE_KEY = "timezone";
        private static final String PHONES_KEY = "phones";
        private static final String EMAILS_KEY = "emails";
        private static final String GEOLOCATION_KEY = "geolocation";
        private static final String METRICS_KEY = "metrics";
        private static final String TAGS_KEY = "tags";

        /**
         * Company name.
         */
        private String name;

        /**
         * Company legal name.
         */
        @SerializedName(LEGAL_NAME_RETROFIT_KEY)
        private String legalName;

        /**
         * Company domain.
         */
        private String domain;

        /**
         * Company URL.
         */
        private String url;

        /**
         * Company description.
         */
        private String description;

        /**
         * Company timezone.
         */
        private int timezone;

        /**
         * List of company phones.
         */
        private List<String> phones;

        /**
         * List of company emails.
         */
        private List<String> emails;

        /**
         * Company geolocation.
         */
        private CrispAPIGeolocationData geolocation;

        /**
         * Company metrics.
         */
        private Metrics metrics;

        /**
         * List of company tags.
         */
        private List<String> tags;

        // Mappable

        @Override
        public Document write(NitriteMapper mapper) {
            final Document document = new Document();

            document.put(NAME_KEY, name);
            document.put(LEGAL_NAME_NITRITE_KEY, legalName);
            document.put(DOMAIN_KEY, domain);
            document.put(URL_KEY, url);
            document.put(DESCRIPTION_KEY, description);
            document.put(TIMEZONE_KEY, timezone);
            document.put(PHONES_KEY, phones);
            document.put(EMAILS_KEY, emails);
            document.put(GEOLOCATION_KEY, geolocation != null ? geolocation.write(mapper) : null);
            document.put(METRICS_KEY, metrics != null ? metrics.write(mapper) : null);
            document.put(TAGS_KEY, tags);

            return document;
        }

        @Override
        public void read(NitriteMapper mapper, Document document) {
            if (document != null) {
                name = document.get(NAME_KEY, String.class);
                legalName = document.get(LEGAL_NAME_NITRITE_KEY, String.class);
                domain = document.get(DOMAIN_KEY, String.class);
                url = document.get(URL_KEY, String.class);
                description = document.get(DESCRIPTION_KEY, String.class);
                // The timezone is stored as an int and read back as a boxed Integer.
                timezone = document.get(TIMEZONE_KEY, Integer.class);
                phones = (List<String>) document.get(PHONES_KEY);
                emails = (List<String>) document.get(EMAILS_KEY);
                final Document geolocationDocument = document.get(GEOLOCATION_KEY, Document.class);
                if (geolocationDocument != null) {
                    geolocation = new CrispAPIGeolocationData();
                    geolocation.read(mapper, geolocationDocument);
                }
                final Document metricsDocument = document.get(METRICS_KEY, Document.class);
                if (metricsDocument != null) {
                    metrics = new Metrics();
                    metrics.read(mapper, metricsDocument);
                }
                tags = (List<String>) document.get(TAGS_KEY);
            }
        }

        /**
         * Class representing a company metrics profile data in Crisp.
         */
        private static final class Metrics implements Mappable {

            private static final String EMPLOYEES_KEY = "employees";
            private static final String MARKET_CAP_NITRITE_KEY = "marketCap";
            private static final String MARKET_CAP_RETROFIT_KEY = "market_cap";
            private static final String RAISED_KEY = "raised";
            private static final String ARR_KEY = "arr";

            /**
             * Company employees count.
             */
            private long employees;

            /**
             * Company market cap amount.
             */
            @SerializedName(MARKET_CAP_RETROFIT_KEY)
            private float marketCap;

            /**
             * Company raised amount.
             */
            private float raised;

            /**
             * Company ARR amount.
             */
            private float arr;

            // Mappable

            @Override
            public Document write(NitriteMapper mapper) {
                final Document document = new Document();

                document.put(EMPLOYEES_KEY, employees);
                document.put(MARKET_CAP_NITRITE_KEY, marketCap);
                document.put(RAISED_KEY, raised);
                document.put(ARR_KEY, arr);

                return document;
            }

            @Override
            public void read(NitriteMapper mapper, Document document) {
                if (document != null) {
                    // Employee count is a long and the money amounts are floats; write and read
                    // must keep the same types.
                    employees = document.get(EMPLOYEES_KEY, Long.class);
                    marketCap = document.get(MARKET_CAP_NITRITE_KEY, Float.class);
                    raised = document.get(RAISED_KEY, Float.class);
                    arr = document.get(ARR_KEY, Float.class);
                }
            }

        }

    }

    /**
     * Class representing a people profile data in Crisp.
     */
    public static final class Person implements Mappable {

        private static final String NICKNAME_KEY = "nickname";
        private static final String AVATAR_KEY = "avatar";
        private static final String GENDER_KEY = "gender";
        private static final String PHONE_KEY = "phone";
        private static final String ADDRESS_KEY = "address";
        private static final String DESCRIPTION_KEY = "description";
        private static final String WEBSITE_KEY = "website";
        private static final String TIMEZONE_KEY = "timezone";
        private static final String PROFILES_KEY = "profiles";
        private static final String EMPLOYMENT_KEY = "employment";
        private static final String GEOLOCATION_KEY = "geolocation";
        private static final String LOCALES_KEY = "locales";

        /**
         * People nickname.
         */
        private String nickname;

        /**
         * People avatar URL.
         */
        private String avatar;

        /**
         * People gender.
         */
        private Gender gender;

        /**
         * People phone.
         */
        private String phone;

        /**
         * People postal address.
         */
        private String address;

        /**
         * People description.
         */
        private String description;

        /**
         * People website.
         */
        private String website;

        /**
         * People timezone.
         */
        private int timezone;

        /**
         * People profiles.
         */
        private List<Profile> profiles;

        /**
         * People employment.
         */
        private Employment employment;

        /**
         * People geolocation.
         */
        private CrispAPIGeolocationData geolocation;

        /**
         * People detected locales.
         */
        private List<String> locales;

        /**
         * The empty constructor is used by read to rebuild a Person from a stored document.
         */
        private Person() {
        }

        /**
         * Used only by the partial-update factories, which set one of the two fields and leave the
         * other null.
         */
        private Person(String nickname, String phone) {
            this.nickname = nickname;
            this.phone = phone;
        }

        /**
         * Creates a new Person object instance used to update people nickname data.
         *
         * @param nickname People nickname.
         * @return New instance.
         */
        public static Person updateNickname(String nickname) {
            return new Person(nickname, null);
        }

        /**
         * Creates a new Person object instance used to update people phone data.
         *
         * @param phone People phone.
         * @return New instance.
         */
        public static Person updatePhone(String phone) {
            return new Person(null, phone);
        }

        /**
         * Gets avatar URL of the profile.
         *
         * @return Avatar URL.
         */
        private String getAvatar() {
            // An empty avatar string is reported as null.
            return avatar != null && !avatar.isEmpty() ? avatar : null;
        }

        /**
         * Gets city location of the profile.
         *
         * @return City location.
         */
        private String getCity() {
            String city = null;
            // The city is taken from geolocation; a missing geolocation or a missing city gives an
            // empty string.
            if (geolocation != null && (city = geolocation.getCity()) != null) {
                return city;
            }
            return "";
        }

        /**
         * Gets country location of the profile.
         *
         * @return Country location.
         */
        private String getCountry() {
            String country = null;
            if (geolocation != null && (country = geolocation.getCountry()) != null) {
                return country;
            }
            return "";
        }

        /**
         * Gets nickname of the profile.
         *
         * @return Nickname.
         */
        public String getNickname() {
            return nickname != null && !nickname.isEmpty() ? nickname : null;
        }


        /**
         * Sets nickname of the profile.
         *
         * @param nickname Nickname.
         */
        private void setNickname(String nickname) {
            this.nickname = nickname;
        }


        /**
         * Gets detected locales of the profile.
         *
         * @return Detected locales.
         */
        private List<Locale> getLocales() {
            // Locales are stored as strings and converted to Locale objects each time they are
            // read.
            return locales != null ? EnvironmentUtils.toLocales(locales) : null;
        }

        /**
         * Gets phone of the profile.
         *
         * @return Phone.
         */
        public String getPhone() {
            return phone != null && !phone.isEmpty() ? phone : null;
        }

        /**
         * Sets phone of the profile.
         *
         * @param phone Phone.
         */
        private void setPhone(String phone) {
            this.phone = phone;
        }

        // Mappable

        @Override
        public Document write(NitriteMapper mapper) {
            final Document document = new Document();

            document.put(NICKNAME_KEY, nickname);
            document.put(AVATAR_KEY, avatar);
            // Gender is stored by its string value rather than as the enum, so the stored form
            // does not depend on enum constant names.
            document.put(GENDER_KEY, gender != null ? gender.getValue() : null);
            document.put(PHONE_KEY, phone);
            document.put(ADDRESS_KEY, address);
            document.put(DESCRIPTION_KEY, description);
            document.put(WEBSITE_KEY, website);
            document.put(TIMEZONE_KEY, timezone);
            // The profiles list is converted to a list of documents so each entry can be stored.
            document.put(PROFILES_KEY, CrispDatabase.toDocumentsList(mapper, profiles));
            document.put(EMPLOYMENT_KEY, employment != null ? employment.write(mapper) : null);
            document.put(GEOLOCATION_KEY, geolocation != null ? geolocation.write(mapper) : null);
            document.put(LOCALES_KEY, locales);

            return document;
        }

        @Override
        public void read(NitriteMapper mapper, Document document) {
            if (document != null) {
                nickname = document.get(NICKNAME_KEY, String.class);
                avatar = document.get(AVATAR_KEY, String.class);
                // The stored gender can come back either as the enum or as its string value, so
                // both forms are accepted; an unknown string gives null.
                final Object genderValue = document.get(GENDER_KEY);
                if (genderValue instanceof Gender) {
                    gender = (Gender) genderValue;
                } else {
                    gender = Gender.fromValue((String) genderValue);
                }
                phone = document.get(PHONE_KEY, String.class);
                address = document.get(ADDRESS_KEY, String.class);
                description = document.get(DESCRIPTION_KEY, String.class);
                website = document.get(WEBSITE_KEY, String.class);
                timezone = document.get(TIMEZONE_KEY, Integer.class);

                final List<Document> profilesList = (List<Document>) document.get(PROFILES_KEY);
                // When profile elements cannot be instantiated, the profiles field keeps its
                // previous value.
                try {
                    profiles = CrispDatabase.toElementsList(mapper, profilesList, Profile.class);
                } catch (InstantiationException | IllegalAccessException ignore) {
                    // Profiles are left unchanged on failure
                }

                final Document employmentDocument = document.get(EMPLOYMENT_KEY, Document.class);
                if (employmentDocument != null) {
                    employment = new Employment();
                    employment.read(mapper, employmentDocument);
                }

                final Document geolocationDocument = document.get(GEOLOCATION_KEY, Document.class);
                if (geolocationDocument != null) {
                    geolocation = new CrispAPIGeolocationData();
                    geolocation.read(mapper, geolocationDocument);
                }

                // Locales are kept as raw strings, matching the form that write stores.
                locales = (List<String>) document.get(LOCALES_KEY);
            }
        }

        /**
         * Singular enumeration representing the gender identifier of a given person.
         */
        private enum Gender {

            @SerializedName("male")
            MALE("male"),

            @SerializedName("female")
            FEMALE("female");

            private final String value;

            Gender(String value) {
                this.value = value;
            }

            public final String getValue() {
                return value;
            }

            /**
             * Finds the corresponding {@link Gender} object from a given string value.
             *
             * @param value The string representation of the gender to be matched.
             * @return The {@link Gender} object matching the provided value, or {@code null} if no match is found.
             */
            private static Gender fromValue(String value) {
                for (final Gender gender : values()) {
                    if (gender.getValue().equals(value)) {
                        return gender;
                    }
                }
                return null;
            }

        }

        /**
         * Class representing a people employment profile data in Crisp.
         */
        private static final class Employment implements Mappable {

            private static final String NAME_KEY = "name";
            private static final String DOMAIN_KEY = "domain";
            private static final String TITLE_KEY = "title";
            private static final String ROLE_KEY = "role";
            private static final String SENIORITY_KEY = "seniority";

            /**
             * Company name of the profile.
             */
            private String name;

            /**
             * Company domain of the profile.
             */
            private String domain;

            /**
             * Company title of the profile.
             */
            private String title;

            /**
             * Company role of the profile.
             */
            private String role;

            /**
             * Company seniority of the profile.
             */
            private String seniority;

            // Mappable

            @Override
            public Document write(NitriteMapper mapper) {
                final Document document = new Document();

                document.put(NAME_KEY, name);
                document.put(DOMAIN_KEY, domain);
                document.put(TITLE_KEY, title);
                document.put(ROLE_KEY, role);
                document.put(SENIORITY_KEY, seniority);

                return document;
            }

            @Override
            public void read(NitriteMapper mapper, Document document) {
                if (document != null) {
                    name = document.get(NAME_KEY, String.class);
                    domain = document.get(DOMAIN_KEY, String.class);
                    title = document.get(TITLE_KEY, String.class);
                    role = document.get(ROLE_KEY, String.class);
                    seniority = document.get(SENIORITY_KEY, String.class);
                }
            }

        }

        /**
         * Class representing a people profiles data in Crisp.
         */
        private static final class Profile implements Mappable {

            private static final String TYPE_KEY = "type";
            private static final String HANDLE_KEY = "handle";
            private static final String URL_KEY = "url";

            /**
             * People profile type.
             */
            private String type;

            /**
             * People profile handle.
             */
            private String handle;

            /**
             * People profile URL.
             */
            private String url;

            // Mappable

            @Override
            public Document write(NitriteMapper mapper) {
                final Document document = new Document();

                document.put(TYPE_KEY, type);
                document.put(HANDLE_KEY, handle);
                document.put(URL_KEY, url);

                return document;
            }

            @Override
            public void read(NitriteMapper mapper, Document document) {
                if (document != null) {
                    type = document.get(TYPE_KEY, String.class);
                    handle = document.get(HANDLE_KEY, String.class);
                    url = document.get(URL_KEY, String.class);
                }
            }

        }

    }

}
