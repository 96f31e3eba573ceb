package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

/**
 * The `ChatSessionState` storage class represents the state of the current chat session.
 */
public final class ChatSessionState {

    /** System alerts */
    @SerializedName("alert")
    private Alert alert;

    /** Visitor intents */
    @SerializedName("intent")
    private Intent intent;

    /** Scroll position */
    @SerializedName("scroll")
    private float scroll;

    /** True if currently in a state of maximum window */
    @SerializedName("maximized")
    private boolean maximized;

    /** Current draft message in compose box (if any) */
    @SerializedName("textarea")
    private String textarea;

    /** True if the latest chat scroll position is significantly at its lowest position. */
    @SerializedName("isBottomScrollPosition")
    private transient boolean isBottomScrollPosition;

    /** True if a game should be shown */
    @SerializedName("showGame")
    private transient boolean showGame;

    /** Current operator displayed in its status widget */
    @SerializedName("operator")
    private Participant operator;

    /// Chat initialization

    /**
     * Initiate the chat session for the first time.
     */
    public void init() {
        // A fresh Alert leaves every flag except new_messages null, so isIdentityInitiated stays
        // false until initIdentity or an identity setter runs.
        this.alert = new Alert();
    }

    /**
     * Initiate session for email and phone number.
     *
     * @param isEmailRequested A boolean indicates if the email is requested
     */
    public void initIdentity(boolean isEmailRequested, Intent.IdentityIntent identityIntent) {
        if (this.alert == null) {
            // First identity setup: the compose-box warning shows when an email is requested, and
            // the invalid-email alert starts hidden.
            this.alert = new Alert(isEmailRequested);
        } else {
            // Reapplying the request keeps the existing alert and clears any earlier invalid-email
            // flag, because a new identity prompt starts from a valid state.
            this.alert.setEmailDefined(!isEmailRequested);
            this.alert.setEmailValid(true);
        }

        if (this.intent == null) {
            this.intent = new Intent(identityIntent);
        } else {
            this.intent.identity = identityIntent;
        }
    }

    /**
     * Has the state for the current session already been initiated once?
     *
     * @return `true` if chat session has been initiated once
     */
    public boolean isInitiated() {
        // Only the presence of the alert object marks the session as initiated; the intent and the
        // other fields are not checked.
        return this.alert != null;
    }

    /**
     * Has the email for the current session already been initiated once?
     *
     * @return `true` if email session has been initiated once
     */
    public boolean isIdentityInitiated() {
        // Both identity alert flags and the identity intent must be non-null. A plain init() or
        // setNewMessages() leaves them null, so this stays false until identity is set up.
        return this.alert != null && this.alert.warnReply != null && this.alert.emailInvalid != null && this.intent != null && this.intent.identity != null;
    }

    /// Unread messages

    /**
     * Have unseen messages pending in current session?
     *
     * @return `true` if unseen messages are pending
     */
    public boolean hasNewMessages() {
        return (this.alert != null) && this.alert.hasNewMessages();
    }

    /**
     * Mark session as having unseen messages pending or clear unseen messages flag.
     *
     * @param newMessages A boolean indicates if there are new messages
     * @return If the value has changed
     */
    public boolean setNewMessages(boolean newMessages) {
        // Creating the alert here counts as a change even if the flag keeps its value, so callers
        // persist the state on first use.
        boolean isInitial = this.alert == null;

        if (isInitial) {
            this.alert = new Alert();
        }

        return this.alert.setNewMessages(newMessages) || isInitial;
    }

    /// Typing state

    /**
     * Is session marked as awaiting for an user reply?
     *
     * @return `true` if session is marked as awaiting for an user reply
     */
    public boolean isWaitingReply() {
        return (this.alert != null) && this.alert.isWaitingReply();
    }

    /**
     * Mark session as awaiting for an user reply.
     *
     * @param isTyping A boolean indicates if a reply is awaited
     */
    public void setWaitingReply(boolean isTyping) {
        // LOCK, not HIDE, is stored on false; see Alert.setWaitingReply.
        if (this.alert == null) {
            this.alert = new Alert();
        }

        this.alert.setWaitingReply(isTyping);
    }
    /// Identity
    /**
     * Is identity asked (by email or phone) ?
     *
     * @return The status of identity is asked
     */
    public boolean isIdentityAsked() {
        // A null intent or a null identity reads as PROVIDED_OR_NOT_REQUIRED, so a fresh session
        // never counts as asking for identity.
        return getIdentityIntent() != Intent.IdentityIntent.PROVIDED_OR_NOT_REQUIRED;
    }

    /**
     * Is user email invalid?
     *
     * @return `true` if user email is invalid
     */
    public boolean isIdentityInvalid() {
        return this.alert != null && this.alert.showEmailInvalid();
    }

    /**
     * Is user email undefined?
     *
     * @return `true` if user email is undefined
     */
    public boolean isIdentityUndefined() {
        return this.alert != null && this.alert.showEmailUndefined();
    }

    /**
     * Mark user identity as defined and valid, and no longer required.
     */
    public void setIdentityDefined() {
        if (this.alert == null) {
            // Alert(false) hides both the warning and the invalid-email alert, matching the else
            // branch.
            this.alert = new Alert(false);
        } else {
            this.alert.setEmailDefined(true);
            this.alert.setEmailValid(true);
        }

        if (this.intent == null) {
            this.intent = new Intent(Intent.IdentityIntent.PROVIDED_OR_NOT_REQUIRED);
        } else {
            this.intent.identity = Intent.IdentityIntent.PROVIDED_OR_NOT_REQUIRED;
        }
    }

    /**
     * Mark user email as invalid.
     */
    public void setIdentityInvalid() {
        if (this.alert == null) {
            // The warning is hidden and the invalid-email alert is shown.
            this.alert = new Alert(false, true);
        } else {
            this.alert.setEmailValid(false);
        }
    }

    /**
     * Get the current identity intent of user.
     *
     * @return the current identity intent.
     */
    public Intent.IdentityIntent getIdentityIntent() {
        // A missing intent or identity falls back to PROVIDED_OR_NOT_REQUIRED, never null.
        return (this.intent != null && this.intent.identity != null)
                ? this.intent.identity
                : Intent.IdentityIntent.PROVIDED_OR_NOT_REQUIRED;
    }

    /**
     * Mark user intent about his identity.
     *
     * @param identityIntent The identity intent picked by the visitor
     */
    public void setIdentityIntent(Intent.IdentityIntent identityIntent) {
        if (this.intent == null) {
            this.intent = new Intent(identityIntent);
        } else {
            this.intent.identity = identityIntent;
        }
    }

    /// Feedback

    /**
     * Get the current feedback intent of user.
     *
     * @return the current feedback intent.
     */
    public Intent.FeedbackIntent getFeedbackIntent() {
        // May return null, and null means no feedback was asked; IGNORE still counts as asked.
        return (this.intent != null) ? this.intent.feedback : null;
    }

    /**
     * Is feedback asked?
     *
     * @return `true` if feedback is asked
     */
    public boolean isFeedbackAsked() {
        return getFeedbackIntent() != null;
    }

    /**
     * Is the feedback message displayed?
     *
     * @return If the feedback is displayed
     */
    public boolean isFeedbackMessageDisplayed() {
        return getFeedbackIntent() == Intent.FeedbackIntent.DEFAULT;
    }

    /**
     * Is the feedback button displayed?
     *
     * @return If the feedback is displayed
     */
    public boolean isFeedbackButtonDisplayed() {
        Intent.FeedbackIntent intent = getFeedbackIntent();
        // The button shows for DEFAULT and RATE, while the message shows only for DEFAULT.
        return intent == Intent.FeedbackIntent.DEFAULT
                || intent == Intent.FeedbackIntent.RATE;
    }

    /**
     * Is the feedback has been already submitted?
     *
     * @return If the feedback has been submitted
     */
    public boolean isFeedbackSubmitted() {
        return getFeedbackIntent() == Intent.FeedbackIntent.SUBMITTED;
    }

    /**
     * Mark user intent about the feedback.
     *
     * @param feedbackIntent The feedback intent picked by the visitor
     */
    public void setFeedback(Intent.FeedbackIntent feedbackIntent) {
        if (this.intent == null) {
            this.intent = new Intent(feedbackIntent);
        } else {
            this.intent.feedback = feedbackIntent;
        }
    }

    /**
     * Get the scroll position.
     *
     * @return the scroll position, rounded to an integer
     */
    public int getScroll() {
        // The stored value is a float in the serialized state; it is rounded half up, e.g. 12.5
        // gives 13.
        return Math.round(this.scroll);
    }

    /**
     * Set the scroll position.
     *
     * @param scroll the scroll position
     */
    public void setScroll(int scroll) {
        this.scroll = scroll;
    }

    /// Text Area
    /**
     * Get current draft message in compose box (if any).
     *
     * @return draft message, or `null` if no draft message
     */
    public String getTextArea() {
        return this.textarea;
    }

    /**
     * Set current draft message in compose box (if any).
     *
     * @param textarea draft message, or `null` if no draft message
     */
    public void setTextArea(String textarea) {
        // A null draft is stored as an empty string, so this getter returns "" after a null set.
        // It returns null only when nothing was ever set or deserialized.
        this.textarea = (textarea != null) ? textarea : "";
    }

    /**
     * Get the current operator displayed.
     *
     * @return The current operator displayed
     */
    public Participant getOperator() {
        return operator;
    }

    /**
     * Set the current operator displayed.
     *
     * @param operator The current operator displayed
     */
    public void setOperator(Participant operator) {
        this.operator = operator;
    }

    /// Alerts

    public static final class Alert {

        /** Showable state */
        public enum Visibility {
            @SerializedName("show")
            SHOW,
            @SerializedName("hide")
            HIDE,
            @SerializedName("lock")
            LOCK
        }

        //// Fields

        /** The unread messages reminder */
        @SerializedName("new_messages")
        private Visibility newMessages = Visibility.HIDE;

        /** The user is currently typing a reply */
        @SerializedName("wait_reply")
        private Visibility waitReply;

        /** The user email isn't defined, and we need it */
        @SerializedName("warn_reply")
        private Visibility warnReply;

        /** The user email is invalid! */
        @SerializedName("email_invalid")
        private Visibility emailInvalid;

        //// Constructors

        private Alert() {}

        private Alert(boolean warnReply) {
            this(warnReply, false);
        }

        private Alert(boolean warnReply, boolean emailInvalid) {
            this();
            // Each flag is stored as SHOW or HIDE, never left null, once a boolean constructor
            // runs.
            this.warnReply = warnReply ? Visibility.SHOW : Visibility.HIDE;
            this.emailInvalid = emailInvalid ? Visibility.SHOW : Visibility.HIDE;
        }

        /// New messages

        private boolean hasNewMessages() {
            // The null check covers state deserialized without new_messages, where Gson can leave
            // the field null.
            return this.newMessages != null && this.newMessages == Visibility.SHOW;
        }

        private boolean setNewMessages(boolean newMessages) {
            // Only update when the requested state differs from the current one
            if (newMessages != (this.newMessages == Visibility.SHOW)) {
                this.newMessages = newMessages ? Visibility.SHOW : Visibility.HIDE;
                return true;
            }

            return false;
        }

        /// Waiting reply

        private boolean isWaitingReply() {
            return this.waitReply != null && this.waitReply == Visibility.SHOW;
        }

        private void setWaitingReply(boolean isWaitingReply) {
            // Set the relevant alert visibility state
            this.waitReply = isWaitingReply ? Visibility.SHOW : Visibility.LOCK;
        }

        /// Identity

        private boolean showEmailUndefined() {
            return this.warnReply != null && this.warnReply == Visibility.SHOW;
        }

        private void setEmailDefined(boolean emailDefined) {
            this.warnReply = emailDefined ? Visibility.HIDE : Visibility.SHOW;
        }

        private boolean showEmailInvalid() {
            return this.emailInvalid != null && this.emailInvalid == Visibility.SHOW;
        }

        private void setEmailValid(boolean emailValid) {
            this.emailInvalid = emailValid ? Visibility.HIDE : Visibility.SHOW;
        }

    }

    /// Intent

    public static final class Intent {

        /**
         * Possible game intents.
         */
        public enum GameIntent {
            POSSIBLE, ALREADY_PLAYED_OR_DECLINED
        }

        /**
         * Possible feedback intents.
         */
        public enum FeedbackIntent {
            DEFAULT, RATE, IGNORE, SUBMITTED;

            /**
             * Any value not listed, including DEFAULT, maps to "default". A null argument throws
             * NullPointerException from the switch.
             */
            public static String getPickValue(FeedbackIntent feedbackIntent) {
                switch (feedbackIntent) {
                    case RATE: return "rate";
                    case IGNORE: return "ignore";
                    case SUBMITTED: return "submitted";
                    default: return "default";
                }
            }

        }

        /**
         * Possible identity intent.
         */
        public enum IdentityIntent {
            UNDECIDED, EMAIL, PHONE, PROVIDED_OR_NOT_REQUIRED
        }

        //// Fields

        /** Wait game */
        @SerializedName("game")
        private GameIntent game;

        /** The user intent about identity. */
        @SerializedName("identity")
        private IdentityIntent identity;

        /**The user intent about feedback. */
        @SerializedName("feedback")
        private FeedbackIntent feedback;

        //// Constructors

        private Intent(IdentityIntent identity) {
            // The feedback and game intents stay null.
            this.identity = identity;
        }

        private Intent(FeedbackIntent feedback) {
            // The identity and game intents stay null.
            this.feedback = feedback;
        }

    }

}
