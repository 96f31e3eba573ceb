package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;
import im.crisp.client.internal.utils.EnvironmentUtils;
import im.crisp.client.internal.utils.Theme;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * App settings.
 */
public final class Settings {

    /**
     * Default value, used for the text theme and the welcome message.
     */
    public static final String DEFAULT_TILE = "default";

    /** Default settings */
    public static final Settings DEFAULT = defaultSettings();

    /**
     * Hide the chat when no operators are online?
     */
    @SerializedName("hide_on_away")
    public boolean hideOnAway;

    /**
     * Collect visitors emails?
     */
    @SerializedName("email_visitors")
    public boolean emailVisitors;

    /**
     * Collect visitors phone numbers?
     */
    @SerializedName("phone_visitors")
    public boolean phoneVisitors;

    /**
     * Force identify of visitors?
     */
    @SerializedName("force_identify")
    public boolean forceIdentify;

    /**
     * The theme color, for this chat box
     */
    @SerializedName("color_theme")
    public Theme.Color colorTheme;

    /**
     * Display the helpdesk link?
     */
    @SerializedName("helpdesk_link")
    public boolean helpdeskLink;

    /**
     * Only display the link to the helpdesk?
     */
    @SerializedName("helpdesk_only")
    public boolean helpdeskOnly;

    /**
     * Remove the “Read” mark on your customer messages
     */
    @SerializedName("operator_privacy")
    public boolean operatorPrivacy;

    /**
     * A boolean indicate if the user can see the last operator who handled the conversation
     */
    @SerializedName("last_operator_face")
    public boolean lastOperatorFace;

    /**
     * A boolean indicate if the user only sees the assigned operator who handle the conversation
     */
    @SerializedName("ongoing_operator_face")
    public boolean ongoingOperatorFace;

    /**
     * Hide the widget on mobile devices?
     */
    @SerializedName("hide_on_mobile")
    public boolean hideOnMobile;

    /**
     * Allow visitors to send files to the operator?
     */
    @SerializedName("file_transfer")
    public boolean fileTransfer;

    /**
     * Enrich visitor data?
     */
    @SerializedName("enrich")
    public boolean enrich;

    /**
     * Wait game enabled?
     */
    @SerializedName("wait_game")
    public boolean waitGame;

    /**
     * Show operator availability tooltip in chat?
     */
    @SerializedName("availability_tooltip")
    public boolean availabilityTooltip;

    /**
     * Check the website's domain?
     */
    @SerializedName("check_domain")
    public boolean checkDomain;

    /**
     * Apply the junk filter?
     */
    @SerializedName("junk_filter")
    public boolean junkFilter;

    /**
     * Field on rating activation
     */
    @SerializedName("rating")
    public boolean rating;

    /**
     * Deactivate the widget during vacations?
     */
    @SerializedName("hide_vacation")
    public boolean hideVacation;

    /**
     * Default locale.
     */
    @SerializedName("locale")
    public String locale;

    /**
     * Should records activity infos to calculate metrics?
     */
    @SerializedName("activity_metrics")
    public boolean activityMetrics;

    /**
     * Crisp is dead ...
     */
    @SerializedName("status_health_dead")
    public boolean statusHealthDead;

    /**
     * Override for the chat box logo. `null` value indicates no override.
     */
    @SerializedName("logo")
    public URL logo;

    /**
     * Override for the chat box tile.
     */
    @SerializedName("tile")
    public String tile;

    /**
     * Text theme.
     */
    @SerializedName("text_theme")
    public String textTheme;

    /**
     * Shall the website chat tile position to be reversed? If set to `true`, this will position the widget on the opposite position.
     */
    @SerializedName("position_reverse")
    public boolean positionReverse;

    /**
     * Ignore privacy?
     */
    @SerializedName("ignore_privacy")
    public boolean ignorePrivacy;

    /**
     * Allow operators to send transcripts to visitors?
     */
    @SerializedName("transcript")
    public boolean transcript;

    /**
     * Displays the text currently in the customer's chat box in realtime to operators?
     */
    @SerializedName("visitor_compose")
    public boolean visitorCompose;

    /**
     * Custom welcome message.
     */
    @SerializedName("welcome_message")
    public String welcomeMessage;

    /**
     * List of page URLs on which the chat box is allowed.
     */
    @SerializedName("allowed_pages")
    public List<String> allowedPages;

    /**
     * List of page URLs on which the chat box is blocked.
     */
    @SerializedName("blocked_pages")
    public List<String> blockedPages;

    /**
     * List of blocked locales. An empty list is also valid. (Example: af-ZA)
     */
    @SerializedName("blocked_locales")
    public List<String> blockedLocales;

    /**
     * List of blocked country codes. An empty list is also valid. (Example: CA)
     */
    @SerializedName("blocked_countries")
    public List<String> blockedCountries;

    /**
     * List of blocked IPv4 / IPv6. An empty list is also valid.
     */
    @SerializedName("blocked_ips")
    public List<String> blockedIPs;

    /**
     * Compute default settings.
     */
    private static Settings defaultSettings() {
        // This runs during static initialization of DEFAULT. The lists are immutable empty lists,
        // and formatBlockedLocales replaces its list rather than changing it.
        Settings settings = new Settings();

        // Set raw values
        settings.activityMetrics = true;
        settings.allowedPages = Collections.emptyList();
        settings.availabilityTooltip = false;
        settings.blockedCountries = Collections.emptyList();
        settings.blockedIPs = Collections.emptyList();
        settings.blockedLocales = Collections.emptyList();
        settings.blockedPages = Collections.emptyList();
        settings.checkDomain = false;
        settings.colorTheme = Theme.Color.DEFAULT;
        settings.emailVisitors = true;
        settings.enrich = true;
        settings.fileTransfer = true;
        settings.forceIdentify = false;
        settings.helpdeskLink = true;
        settings.helpdeskOnly = false;
        settings.hideOnAway = false;
        settings.hideOnMobile = false;
        settings.hideVacation = false;
        settings.ignorePrivacy = false;
        settings.junkFilter = true;
        settings.lastOperatorFace = false;
        settings.locale = "";
        settings.logo = null;
        settings.ongoingOperatorFace = false;
        settings.operatorPrivacy = false;
        settings.phoneVisitors = false;
        settings.positionReverse = false;
        settings.rating = true;
        settings.statusHealthDead = true;
        // The text theme and welcome message both use the "default" token, despite the constant's
        // TILE name.
        settings.textTheme = Settings.DEFAULT_TILE;
        settings.tile = "line-in-motion";
        settings.transcript = true;
        settings.visitorCompose = true;
        settings.waitGame = true;
        settings.welcomeMessage = Settings.DEFAULT_TILE;

        return settings;
    }

    /// Identity

    public boolean shouldIdentify() {
        return emailVisitors || phoneVisitors;
    }

    public boolean mustIdentify() {
        // forceIdentify has no effect unless email or phone collection is on.
        return shouldIdentify() && forceIdentify;
    }

    /**
     * The inputs to use to identify the user (if any).
     */
    public enum IdentifyMethod {
        EMAIL("email"),
        PHONE("phone");

        /**
         * The raw value of the method.
         */
        private final String value;

        IdentifyMethod(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }

        public final String getLabel() {
            // Without an application context, the label falls back to the raw value.
            android.content.Context context = Crisp.getApplicationContext();

            if (context != null) {
                switch (this) {
                    case EMAIL:
                        return Theme.Text.getIdentityPickEmail(context);

                    case PHONE:
                        return Theme.Text.getIdentityPickPhone(context);

                }
            }

            // No translation found? Use value with first letter capitalized
            return this.value.substring(0, 1).toUpperCase(Locale.ROOT) + this.value.substring(1);
        }
    }

    /**
     * The set holds EMAIL, PHONE, both or none, according to the two collection flags.
     */
    public EnumSet<IdentifyMethod> identifyMethods() {
        EnumSet<IdentifyMethod> methods = EnumSet.noneOf(IdentifyMethod.class);

        if (this.emailVisitors) {
            methods.add(IdentifyMethod.EMAIL);
        }

        if (this.phoneVisitors) {
            methods.add(IdentifyMethod.PHONE);
        }

        return methods;
    }

    /// Helpdesk
    public boolean shouldShowHelpdesk() {
        return this.helpdeskLink;
    }

    public boolean shouldHideChat() {
        return this.helpdeskOnly;
    }

    /// Magic Type
    public boolean shouldSendMagicTypeExcerpt() {
        return this.visitorCompose;
    }

    /// Read Mark
    /**
     * Should display "Read" mark on operator replies to the user?
     *
     * @return `true` if display "Read" mark on operator replies to the user
     */
    public boolean shouldShowReadMark() {
        return !this.operatorPrivacy;
    }

    /// Vacation
    /**
     * Is the website in vacation mode?
     *
     * @return `true` if the website is in vacation mode
     */
    public boolean isInVacation() {
        return this.hideVacation;
    }

    /// Blocked Locales

    /**
     * Are user preferred device locales entirely in blocked locales list?
     *
     * @return `true` if preferred locales are blocked, otherwise `false`
     */
    public boolean areLocalesBlocked() {
        // With no preferred locales the loop never runs and the result is true, meaning all are
        // blocked. A null blockedLocales throws NullPointerException.
        boolean isAllLocalesBlocked = true;
        Iterator<String> localesIterator = EnvironmentUtils.getPreferredlocales(true).iterator();

        while (isAllLocalesBlocked && localesIterator.hasNext()) {
            // Only the device locale is lowercased, so blocked entries must already be lowercase
            // to match; formatBlockedLocales does not change case.
            String locale = localesIterator.next().toLowerCase(Locale.ROOT);

            if (!this.blockedLocales.contains(locale)) {
                isAllLocalesBlocked = false;
            }
        }

        return isAllLocalesBlocked;
    }

    public void formatBlockedLocales() {
        List<String> blockedLocales = new ArrayList<>(this.blockedLocales.size());

        for (String locale : this.blockedLocales) {
            // Keeps only the language part, e.g. "af-ZA" becomes "af". A value with no dash is
            // kept whole.
            blockedLocales.add(locale.split("-")[0]);
        }

        this.blockedLocales = blockedLocales;
    }

}
