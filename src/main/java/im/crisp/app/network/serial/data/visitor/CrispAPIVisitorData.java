package im.crisp.app.network.serial.data.visitor;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.CrispAPIGeolocationData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationMeta;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationPage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;

/**
 * Class encapsulating data of one comparatively light visitor instance
 *
 * @see CrispAPIConversationData
 */
public final class CrispAPIVisitorData implements Mappable, Serializable {

    /**
     * "websiteId" JSON object key
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public static final String WEBSITE_ID_KEY = "websiteId";

    /**
     * "session_id" JSON object key (Retrofit)
     */
    @Keep
    public static final String SESSION_ID_RETROFIT_KEY = "session_id";

    /**
     * "sessionId" JSON object key (Nitrite DB)
     */
    @Keep
    public static final String SESSION_ID_NITRITE_KEY = "sessionId";

    /**
     * "nickname" JSON object key
     */
    @Keep
    public static final String NICKNAME_KEY = "nickname";

    /**
     * "avatar" JSON object key
     */
    @Keep
    public static final String AVATAR_KEY = "avatar";

    /**
     * "email" JSON object key
     */
    @Keep
    public static final String EMAIL_KEY = "email";

    /**
     * "useragent" JSON object key
     */
    @Keep
    public static final String USERAGENT_KEY = "useragent";

    /**
     * "initiated" JSON object key
     */
    @Keep
    public static final String INITIATED_KEY = "initiated";

    /**
     * "active" JSON object key
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public static final String ACTIVE_KEY = "active";

    /**
     * "last_page" JSON object key (Retrofit)
     */
    @Keep
    public static final String LAST_PAGE_RETROFIT_KEY = "last_page";

    /**
     * "lastPage" JSON object key (Nitrite DB)
     */
    @Keep
    public static final String LAST_PAGE_NITRITE_KEY = "lastPage";

    /**
     * "geolocation" JSON object key
     */
    @Keep
    public static final String GEOLOCATION_KEY = "geolocation";

    /**
     * "timezone" JSON object key
     */
    @Keep
    public static final String TIMEZONE_KEY = "timezone";

    /**
     * "capabilities" JSON object key
     */
    @Keep
    public static final String CAPABILITIES_KEY = "capabilities";

    /**
     * "locales" JSON object key
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public static final String LOCALES_KEY = "locales";

    /**
     * The Retrofit key "session_id" and the Nitrite key "sessionId" differ; the session ID is also
     * the database ID.
     */
    @SerializedName(SESSION_ID_RETROFIT_KEY)
    @Id
    @Keep
    private String sessionId;

    @SuppressWarnings("unused")
    @Keep
    private String nickname;

    @SuppressWarnings("unused")
    @Keep
    private String email;

    @SuppressWarnings("unused")
    @Keep
    private String avatar;

    @SuppressWarnings("unused")
    @Keep
    private String useragent;

    @SuppressWarnings("unused")
    @Keep
    private boolean initiated;

    @Keep
    private boolean active;

    /**
     * Only the JSON key is set here; write() stores this field under "lastPage".
     */
    @SerializedName(LAST_PAGE_RETROFIT_KEY)
    private LastPage lastPage;

    @Keep
    private CrispAPIGeolocationData geolocation;

    @Keep
    private int timezone;

    @Keep
    private List<CrispAPIConversationMeta.Device.Capability> capabilities;

    @Keep
    private List<String> locales;

    /**
     * Transient, so Gson skips it; writeObject() still writes it explicitly, and write() stores it
     * under "websiteId".
     */
    @Keep
    private transient String websiteId;

    /**
     * Empty constructor
     */
    @Keep
    public CrispAPIVisitorData() {

    }

    /**
     * Create a visitor data instance from conversation data
     *
     * @param data   Resolved conversation data
     * @param active Flags whether visitor is active
     * @return Visitor data instance
     */
    @Keep
    public static CrispAPIVisitorData fromConversation(@NonNull CrispAPIConversationData data,
                                                       boolean active) {
        final CrispAPIVisitorData visitor = new CrispAPIVisitorData();

        visitor.sessionId = data.getSessionId();
        visitor.nickname = data.getVisitorNickname();
        visitor.email = data.getVisitorEmail();
        visitor.avatar = data.getVisitorAvatar();
        visitor.useragent = data.getVisitorUserAgent();
        // A visitor built from a conversation is always marked initiated.
        visitor.initiated = true;
        visitor.active = active;
        // Takes the first page in the list as the last visited one; throws if the conversation has
        // no pages.
        final CrispAPIConversationPage lastConversationPage = data.getPages().get(0);
        visitor.lastPage = new LastPage(lastConversationPage.getPageTitle(), lastConversationPage.getPageURL());
        visitor.geolocation = data.getVisitorGeolocation();
        visitor.timezone = data.getVisitorTimezone();
        visitor.capabilities = data.getVisitorCapabilities();
        visitor.locales = data.getVisitorRawLocales();

        visitor.websiteId = data.getWebsiteId();

        return visitor;
    }

    /**
     * Gets the visitor session ID
     *
     * @return Session ID instance
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Get the visitor nickname instance
     *
     * @return Nickname instance
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * Set the visitor nickname
     *
     * @param nickname New nickname
     */
    @Keep
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Get the visitor avatar instance
     *
     * @return Avatar instance
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * Set the visitor avatar
     *
     * @param avatar New avatar
     */
    @Keep
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Flags whether the visitor is active
     *
     * @return Visitor is active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Flags whether the last page information is available
     *
     * @return Last page information is available
     */
    @Keep
    public boolean hasLastPage() {
        // A page without a URL counts as absent, even if it has a title.
        return lastPage != null && lastPage.pageUrl != null;
    }

    /**
     * Obtain the last page that the user visited
     *
     * @return Last page instance
     */
    @Nullable
    @Keep
    public LastPage getLastPage() {
        return lastPage;
    }

    /**
     * Obtain the visitor's last page title instance
     *
     * @return Title instance
     */
    @Nullable
    public String getLastPageTitle() {
        return lastPage != null ? lastPage.pageTitle : null;
    }

    /**
     * Obtain the visitor's last page URL instance
     *
     * @return URL instance
     */
    public String getLastPageURL() {
        return lastPage != null ? lastPage.pageUrl : null;
    }

    /**
     * Set the visitor's last page information
     *
     * @param pageTitle New last page title
     * @param pageURL   New last page URL
     */
    public void setLastPage(String pageTitle, String pageURL) {
        this.lastPage = new LastPage(pageTitle, pageURL);
        // Updating the last page also marks the visitor active.
        this.active = true;
    }

    /**
     * Obtain country information from Geolocation data
     *
     * @return Country string
     */
    @Nullable
    public String getCountry() {
        return geolocation != null ? geolocation.getCountry() : null;
    }

    /**
     * Set the visitor geolocation information
     *
     * @param geolocation New geolocation information
     */
    public void setGeolocation(@NonNull CrispAPIGeolocationData geolocation) {
        this.geolocation = geolocation;
    }

    /**
     * Set the website ID of one visitor
     *
     * @param websiteId New website ID
     */
    public void setWebsiteId(@NonNull String websiteId) {
        this.websiteId = websiteId;
    }

    /**
     * Obtain the website ID of one visitor
     *
     * @return Website ID
     */
    public String getWebsiteId() {
        return websiteId;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Identity check + session ID check
        return super.equals(obj) || (obj instanceof CrispAPIVisitorData && this.sessionId.equals(((CrispAPIVisitorData) obj).getSessionId()));
    }

    /**
     * Inner class encapsulating data of a visitor's last page
     */
    public static final class LastPage implements Mappable, Serializable {

        /**
         * "pageTitle" JSON object key (Nitrite DB)
         */
        @Keep
        public static final String PAGE_TITLE_NITRITE_KEY = "pageTitle";

        /**
         * "page_title" JSON object key (Retrofit)
         */
        @Keep
        public static final String PAGE_TITLE_RETROFIT_KEY = "page_title";

        /**
         * "pageUrl" JSON object key (Nitrite DB)
         */
        @Keep
        public static final String PAGE_URL_NITRITE_KEY = "pageUrl";

        /**
         * "page_url" JSON object key (Retrofit)
         */
        @Keep
        public static final String PAGE_URL_RETROFIT_KEY = "page_url";

        @SuppressWarnings("unused")
        @Keep
        @SerializedName(PAGE_TITLE_RETROFIT_KEY)
        private String pageTitle;

        @SuppressWarnings("unused")
        @Keep
        @SerializedName(PAGE_URL_RETROFIT_KEY)
        private String pageUrl;

        /**
         * Empty constructor for deserialization
         */
        @SuppressWarnings("unused")
        @Keep
        private LastPage() {

        }

        /**
         * Constructor that initialises last page information
         *
         * @param pageTitle Visitor's last page title instance
         * @param pageUrl   Visitor's last page URL instance
         */
        @Keep
        private LastPage(String pageTitle, String pageUrl) {
            this.pageTitle = pageTitle;
            this.pageUrl = pageUrl;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Requires both title and URL to be non-null on this side; a null field throws a
            // NullPointerException.
            return super.equals(obj) || (obj instanceof LastPage && this.pageTitle.equals(((LastPage) obj).pageTitle) && this.pageUrl.equals(((LastPage) obj).pageUrl));
        }

        @Override
        public Document write(NitriteMapper mapper) {
            final Document doc = new Document();

            doc.put(PAGE_TITLE_NITRITE_KEY, pageTitle);
            doc.put(PAGE_URL_NITRITE_KEY, pageUrl);

            return doc;
        }

        @Override
        public void read(NitriteMapper mapper, Document doc) {
            if (doc != null) {
                pageTitle = doc.get(PAGE_TITLE_NITRITE_KEY, String.class);
                pageUrl = doc.get(PAGE_URL_NITRITE_KEY, String.class);
            }
        }

        /**
         * Serialize this object to an output stream
         *
         * @param outputStream Object output stream
         * @throws IOException Failure of the serialization operation
         */
        @SuppressWarnings("WeakerAccess")
        private void writeObject(@NonNull ObjectOutputStream outputStream) throws IOException {
            // The field order must match readObject().
            outputStream.writeObject(pageTitle);
            outputStream.writeObject(pageUrl);
        }

        /**
         * Deserialize this object from an input stream
         *
         * @param inputStream Object input stream
         * @throws IOException            Failure of the deserialization operation
         * @throws ClassNotFoundException Serialized data class not found
         */
        @SuppressWarnings("WeakerAccess")
        private void readObject(@NonNull ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
            pageTitle = (String) inputStream.readObject();
            pageUrl = (String) inputStream.readObject();
        }
    }

    @Override
    public Document write(NitriteMapper mapper) {
        final Document doc = new Document();
        doc.put(SESSION_ID_NITRITE_KEY, sessionId);
        doc.put(NICKNAME_KEY, nickname);
        doc.put(EMAIL_KEY, email);
        doc.put(AVATAR_KEY, avatar);
        doc.put(USERAGENT_KEY, useragent);
        doc.put(INITIATED_KEY, initiated);
        doc.put(ACTIVE_KEY, active);
        // Nested objects are stored as sub-documents, or null when absent.
        doc.put(LAST_PAGE_NITRITE_KEY, lastPage != null ? lastPage.write(mapper) : null);
        doc.put(GEOLOCATION_KEY, geolocation != null ? geolocation.write(mapper) : null);
        doc.put(TIMEZONE_KEY, timezone);
        // Capabilities are stored as their raw values and rebuilt with fromValues() in read().
        doc.put(CAPABILITIES_KEY, CrispAPIConversationMeta.Device.Capability.getValues(capabilities));
        doc.put(LOCALES_KEY, locales);
        doc.put(WEBSITE_ID_KEY, websiteId);

        return doc;
    }

    @Override
    public void read(NitriteMapper mapper, Document doc) {
        if (doc != null) {
            sessionId = doc.get(SESSION_ID_NITRITE_KEY, String.class);
            nickname = doc.get(NICKNAME_KEY, String.class);
            email = doc.get(EMAIL_KEY, String.class);
            avatar = doc.get(AVATAR_KEY, String.class);
            useragent = doc.get(USERAGENT_KEY, String.class);
            // Unboxing throws a NullPointerException if the document lacks this key; timezone
            // below behaves the same.
            initiated = doc.get(INITIATED_KEY, Boolean.class);
            active = doc.get(ACTIVE_KEY, Boolean.class);
            final Document lastPageDoc = doc.get(LAST_PAGE_NITRITE_KEY, Document.class);
            // When the document has no last page or geolocation, the current values are kept
            // rather than cleared.
            if (lastPageDoc != null) {
                lastPage = new LastPage();
                lastPage.read(mapper, lastPageDoc);
            }
            final Document geolocationDoc = doc.get(GEOLOCATION_KEY, Document.class);
            if (geolocationDoc != null) {
                geolocation = new CrispAPIGeolocationData();
                geolocation.read(mapper, geolocationDoc);
            }
            timezone = doc.get(TIMEZONE_KEY, Integer.class);
            capabilities = CrispAPIConversationMeta.Device.Capability.fromValues((List<String>) doc.get(CAPABILITIES_KEY));
            locales = (List<String>) doc.get(LOCALES_KEY);
            websiteId = doc.get(WEBSITE_ID_KEY, String.class);
        }
    }

    /**
     * Serialize this object to an output stream
     *
     * @param outputStream Object output stream
     * @throws IOException Failure of the serialization operation
     */
    @SuppressWarnings("WeakerAccess")
    private void writeObject(@NonNull ObjectOutputStream outputStream) throws IOException {
        // The write order is the stream format; readObject() must read the same fields, with the
        // same types, in the same order.
        outputStream.writeObject(sessionId);
        outputStream.writeObject(nickname);
        outputStream.writeObject(email);
        outputStream.writeObject(avatar);
        outputStream.writeObject(useragent);
        outputStream.writeBoolean(initiated);
        outputStream.writeBoolean(active);
        outputStream.writeObject(lastPage);
        outputStream.writeObject(geolocation);
        outputStream.writeInt(timezone);
        outputStream.writeObject(capabilities);
        outputStream.writeObject(locales);
        outputStream.writeObject(websiteId);
    }

    /**
     * Deserialize this object from an input stream
     *
     * @param inputStream Object input stream
     * @throws IOException            Failure of the deserialization operation
     * @throws ClassNotFoundException Serialized data class not found
     */
    @SuppressWarnings({"WeakerAccess", "unchecked"})
    private void readObject(@NonNull ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        sessionId = (String) inputStream.readObject();
        nickname = (String) inputStream.readObject();
        email = (String) inputStream.readObject();
        avatar = (String) inputStream.readObject();
        useragent = (String) inputStream.readObject();
        initiated = inputStream.readBoolean();
        active = inputStream.readBoolean();
        lastPage = (LastPage) inputStream.readObject();
        geolocation = (CrispAPIGeolocationData) inputStream.readObject();
        timezone = inputStream.readInt();
        capabilities = (List<CrispAPIConversationMeta.Device.Capability>) inputStream.readObject();
        locales = (List<String>) inputStream.readObject();
        websiteId = (String) inputStream.readObject();
    }
}
