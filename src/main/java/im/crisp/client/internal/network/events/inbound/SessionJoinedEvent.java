package im.crisp.client.internal.network.events.inbound;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.data.Company;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.ChatSessionState;
import im.crisp.client.internal.data.Context;
import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.data.ResponseMetrics;
import im.crisp.client.internal.data.Settings;
import im.crisp.client.internal.data.Status;
import im.crisp.client.internal.data.Storage;
import im.crisp.client.internal.data.Sync;
import im.crisp.client.internal.network.events.InboundEvent;
import im.crisp.client.internal.network.serial.GsonUtils;
import im.crisp.client.internal.utils.MockupUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inbound event carrying the visitor session. It is also Java-serializable through a JSON string,
 * so every field set by the server must survive the readObject copy below.
 */
public final class SessionJoinedEvent extends InboundEvent implements Serializable {

    public static final String EVENT_NAME = "session:joined";

    static final long serialVersionUID = 1L;

    @SerializedName("company")
    private Company company = null;

    @SerializedName("context")
    private Context context = null;

    @SerializedName("session_id")
    private String sessionID = null;

    @SerializedName("session_hash")
    private String sessionHash = null;

    @SerializedName("last_active")
    private Date lastActive = null;

    @SerializedName("buster")
    private long buster = 0;

    @SerializedName("initiated")
    private boolean initiated = false;

    @SerializedName("socket")
    private boolean socket = false;

    @SerializedName("nickname")
    private String nickname = null;

    @SerializedName("email")
    private String email = null;

    @SerializedName("phone")
    private String phone = null;

    @SerializedName("avatar")
    private URL avatar = null;

    @SerializedName("segments")
    private List<String> segments = null;

    @SerializedName("data")
    private JsonObject data = null;

    @SerializedName("users_available")
    private boolean usersAvailable = false;

    @SerializedName("last_available")
    private Date lastAvailable = null;

    @SerializedName("count_operators")
    private int countOperators = 0;

    @SerializedName("active_operators")
    private List<Operator> activeOperators = null;

    @SerializedName("status")
    private Status status = null;

    @SerializedName("storage")
    private Storage storage = null;

    @SerializedName("sync")
    private Sync sync = null;

    @SerializedName("response_metrics")
    private ResponseMetrics responseMetrics = null;

    public SessionJoinedEvent() {

        // The name is fixed here and again in readObject, because the JSON form is not relied on
        // to restore it.
        eventName = EVENT_NAME;

    }

    /*
    Getters
     */

    /**
     *
     * @return User avatar
     */
    public URL getAvatar() {

        return avatar;

    }

    /*
    Setters
     */

    /**
     *
     * @param avatar User avatar to set
     */
    public void setAvatar(URL avatar) {

        this.avatar = avatar;

    }

    /**
     *
     * @param company User company to set
     */
    public void setCompany(Company company) {

        this.company = company;

    }

    /**
     *
     * @param nickname User visitor's nickname to set
     */
    public void setNickname(String nickname) {

        this.nickname = nickname;

    }

    /**
     *
     * @param email User visitor's email to set
     */
    public void setEmail(String email) {

        this.email = email;
        // Setting the email also marks the identity as defined, which needs storage to be
        // non-null.
        this.getState().setIdentityDefined();

    }

    /**
     *
     * @param phone User visitor's phone number to set
     */
    public void setPhone(String phone) {

        this.phone = phone;
        // As with email, setting a phone marks the identity as defined in the stored session
        // state.
        this.getState().setIdentityDefined();

    }

    /*
    Specific methods.
     */

    /**
     *
     * @return The chat session state
     */
    public ChatSessionState getState() {

        // All state accessors go through storage, so storage must be set before they are called,
        // or a NullPointerException follows.
        return this.storage.getState();

    }

    /**
     * Initializes the chat session state if it was not initialized yet.
     *
     * @return If the method did anything; <code>true</code> if the session was not initialized before that, <code>false</code> otherwise
     */
    public boolean initState() {

        ChatSessionState state = this.storage.getState();

        // Runs only once per session state, and later calls return false without changing
        // anything.
        if (!state.isInitiated()) {
            state.init();

            return true;
        }

        return false;

    }

    /**
     *
     * @return If the method did anything
     */
    public boolean initIdentity() {

        ChatSessionState state = this.storage.getState();

        if (!state.isIdentityInitiated()) {
            // Settings may not be cached yet; in that case no identification is required and the
            // intent falls back to PROVIDED_OR_NOT_REQUIRED.
            SettingsEvent settingsEvent = DataCache.getInstance().getSettings();
            boolean mustIdentify = settingsEvent != null
                    && settingsEvent.settings.shouldIdentify();
            EnumSet<Settings.IdentifyMethod> identifyMethods = settingsEvent != null
                    ? settingsEvent.settings.identifyMethods()
                    : EnumSet.noneOf(Settings.IdentifyMethod.class);
            int identifyMethodsCount = identifyMethods.size();
            // The set is copied into an array so that, when exactly one method is enabled, it can
            // be read at index 0.
            Settings.IdentifyMethod[] identifyMethodsArray = new Settings.IdentifyMethod[identifyMethodsCount];

            identifyMethods.toArray(identifyMethodsArray);

            // Two methods enabled gives UNDECIDED so the user can pick. One method gives PHONE or
            // EMAIL to match it. No methods, or identification not required, gives
            // PROVIDED_OR_NOT_REQUIRED.
            ChatSessionState.Intent.IdentityIntent identityIntent = mustIdentify
                    && identifyMethodsCount != 0 ?
                        identifyMethodsCount == 2
                                ? ChatSessionState.Intent.IdentityIntent.UNDECIDED
                                : identifyMethodsArray[0] == Settings.IdentifyMethod.PHONE
                                    ? ChatSessionState.Intent.IdentityIntent.PHONE
                                    : ChatSessionState.Intent.IdentityIntent.EMAIL
                    : ChatSessionState.Intent.IdentityIntent.PROVIDED_OR_NOT_REQUIRED;

            state.initIdentity(mustIdentify, identityIntent);

            return true;
        }

        return false;

    }

    /**
     *
     * @return <code>true</code> if the identity is undefined, <code>false</code> otherwise
     */
    public boolean isIdentityUndefined() {

        ChatSessionState state = this.storage.getState();

        return state.isIdentityUndefined();

    }

    /**
     *
     * @return <code>true</code> if the identity is invalid, <code>false</code> otherwise
     */
    public boolean isIdentityInvalid() {

        ChatSessionState state = this.storage.getState();

        return state.isIdentityInvalid();

    }

    /**
     * Marks the identity as invalid.
     */
    public void setIdentityInvalid() {

        ChatSessionState state = this.storage.getState();

        state.setIdentityInvalid();

    }

    /**
     *
     * @return <code>true</code> if an identity intent choice is required, <code>false</code> otherwise
     */
    public boolean showIdentityIntent() {

        ChatSessionState state = this.storage.getState();
        ChatSessionState.Intent.IdentityIntent identityIntent = state.getIdentityIntent();

        // Any intent other than PROVIDED_OR_NOT_REQUIRED, including UNDECIDED, means the identity
        // prompt is shown.
        return identityIntent != ChatSessionState.Intent.IdentityIntent.PROVIDED_OR_NOT_REQUIRED;

    }

    /**
     *
     * @return <code>true</code> if the settings ask for identification and the identity is undefined, invalid or asked, <code>false</code> otherwise
     */
    private boolean shouldIdentify() {

        SettingsEvent settingsEvent = DataCache.getInstance().getSettings();
        ChatSessionState state = this.storage.getState();

        // Returns false while settings are not cached, whatever the identity state is.
        return settingsEvent != null
                && settingsEvent.settings.shouldIdentify()
                && (state.isIdentityUndefined()
                        || state.isIdentityInvalid()
                        || state.isIdentityAsked());

    }

    /**
     *
     * @return <code>true</code> if the user must identify, <code>false</code> otherwise
     */
    public boolean mustIdentify() {

        SettingsEvent settingsEvent = DataCache.getInstance().getSettings();

        // Both the mustIdentify and shouldIdentify settings flags have to be true for this to
        // return true.
        return settingsEvent != null
                && settingsEvent.settings.mustIdentify()
                && shouldIdentify();

    }

    /**
     *
     * @param dataBool The corresponding property keys and values to add as booleans
     * @param dataInt The corresponding property keys and values to add as integers
     * @param dataString The corresponding property keys and values to add as strings
     * @return Session data corresponding to the given keys and values
     */
    public JsonObject addData(HashMap<String, Boolean> dataBool, HashMap<String, Integer> dataInt, HashMap<String, String> dataString) {

        // Session data is created lazily on first use, so it is not null after this call.
        JsonObject sessionData = this.data != null ? this.data : (this.data = new JsonObject());
        // Only the values passed in this call are collected here, while sessionData keeps
        // everything added so far. A key repeated across the maps keeps the last value written,
        // with strings last.
        JsonObject providedData = new JsonObject();

        if (dataBool != null) {

            for (Map.Entry<String, Boolean> entryBool : dataBool.entrySet()) {
                String key = entryBool.getKey();
                // Unboxing a null map value throws a NullPointerException. The same holds for the
                // integer map.
                boolean value = entryBool.getValue();

                sessionData.addProperty(key, value);
                providedData.addProperty(key, value);
            }

        }

        if (dataInt != null) {

            for (Map.Entry<String, Integer> entryInt : dataInt.entrySet()) {
                String key = entryInt.getKey();
                int value = entryInt.getValue();

                sessionData.addProperty(key, value);
                providedData.addProperty(key, value);
            }

        }

        if (dataString != null) {

            for (Map.Entry<String, String> entryString : dataString.entrySet()) {
                String key = entryString.getKey();
                String value = entryString.getValue();

                sessionData.addProperty(key, value);
                providedData.addProperty(key, value);
            }

        }

        return providedData;

    }

    /**
     *
     * @param segments The segments to add
     * @param overwrite Whether to overwrite the segments or append the segments in the queue
     */
    public void setSegments(List<String> segments, boolean overwrite) {

        if (overwrite) {
            this.segments = segments;
        } else {
            // Appending needs an existing segment list and a non-null argument; otherwise a
            // NullPointerException is thrown.
            this.segments.addAll(segments);
        }

    }

    /**
     *
     * @return The current messages cached
     */
    public List<ChatMessage> getStoredMessages() {

        return this.storage.getMessages();

    }

    /*
    Messages sync to ignore.
     */
    public void ignoreUnsupportedMessagesToSync() {

        this.sync.ignoreUnsupportedMessages();

    }

    /*
    Messages sync to send.
     */

    /**
     *
     * @return The current messages sync cached
     */
    public List<ChatMessage> getMessagesToSync() {

        return this.sync.getMessages();

    }

    /**
     *
     * @return The current composing action sync cached
     */
    public ComposeReceivedEvent getComposeToSync() {

        return this.sync.getCompose();

    }

    /**
     *
     * @return The last cache buster time
     */
    public long getBuster() {

        return buster;

    }

    /**
     *
     * @return User nickname
     */
    public String getNickname() {

        return nickname;

    }

    /**
     *
     * @return The list of operators currently active in the session
     */
    public List<Operator> getActiveOperators() {

        return activeOperators;

    }

    /**
     *
     * @return The number of operators
     */
    public int getCountOperators() {

        return countOperators;

    }

    /**
     *
     * @return The last time website users were available
     */
    public Date getLastAvailable() {

        return lastAvailable;

    }

    /**
     *
     * @param status The last time website users were available to set
     */
    public void setLastAvailable(Date status) {

        this.lastAvailable = status;

    }

    /**
     *
     * @return Website response metrics
     */
    public ResponseMetrics getResponseMetrics() {

        return responseMetrics;

    }

    /**
     *
     * @return Session hash
     */
    public String getSessionHash() {

        return sessionHash;

    }

    /**
     *
     * @return Session ID
     */
    public String getSessionID() {

        return sessionID;

    }

    /**
     *
     * @return The current session status
     */
    public Status getStatus() {

        return status;

    }

    /**
     *
     * @return <code>true</code> if at least one operator is available, <code>false</code> otherwise
     */
    public boolean getUsersAvailable() {

        return usersAvailable;

    }

    /**
     *
     * @param state <code>true</code> to force the state to be available, <code>false</code> to unavailable
     */
    public void setUsersAvailable(boolean state) {

        usersAvailable = state;

    }

    public void mockup(MockupUtils.Mockup mockup) {

        // Only DEFAULT adds a mock compose action, while message mockups run for every mode.
        switch (mockup) {
            case DEFAULT: {
                this.sync.mockupCompose();
                break;
            }
            default: {
                break;
            }
        }

        boolean hasOperatorList = this.activeOperators != null && !this.activeOperators.isEmpty();
        // The first active operator, if any, is used as the author of the mocked messages;
        // otherwise null is passed.
        Operator operator = hasOperatorList ? this.activeOperators.get(0) : null;

        this.storage.mockupMessages(mockup, operator);

    }

    private void writeObject(ObjectOutputStream outputStream)
            throws IOException {

        // The whole object is written as one JSON string. writeUTF fails with
        // UTFDataFormatException when the encoded form exceeds 65535 bytes.
        outputStream.writeUTF(GsonUtils.get().toJson(this));

    }

    private void readObject(ObjectInputStream inputStream)
            throws IOException, JsonParseException {

        // Java serialization fills this instance, so the parsed copy's fields are copied into it
        // one by one. A field added to the class has to be added to this list too.
        final SessionJoinedEvent event = GsonUtils.get().fromJson(inputStream.readUTF(), SessionJoinedEvent.class);

        this.eventName = EVENT_NAME;
        this.error = event.error;
        this.sessionID = event.sessionID;
        this.sessionHash = event.sessionHash;
        this.lastActive = event.lastActive;
        this.buster = event.buster;
        this.initiated = event.initiated;
        this.socket = event.socket;
        this.email = event.email;
        this.phone = event.phone;
        this.nickname = event.nickname;
        this.avatar = event.avatar;
        this.company = event.company;
        this.segments = event.segments;
        this.data = event.data;
        this.usersAvailable = event.usersAvailable;
        this.lastAvailable = event.lastAvailable;
        this.responseMetrics = event.responseMetrics;
        this.countOperators = event.countOperators;
        this.activeOperators = event.activeOperators;
        this.status = event.status;
        this.storage = event.storage;
        this.sync = event.sync;
        this.context = event.context;

    }

}
