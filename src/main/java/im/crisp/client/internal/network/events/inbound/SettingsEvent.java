package im.crisp.client.internal.network.events.inbound;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.Channels;
import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.data.Settings;
import im.crisp.client.internal.data.plugins.CustomizationPlugin;
import im.crisp.client.internal.data.plugins.Plugin;
import im.crisp.client.internal.network.events.InboundEvent;
import im.crisp.client.internal.network.serial.GsonUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.List;

/**
 * Inbound website settings. Like the session event, it is serialized as a single JSON string.
 */
public final class SettingsEvent extends InboundEvent implements Serializable {

    public static final String EVENT_NAME = "settings";

    public static final String SETTINGS_FIELD = "settings";

    public static final String PLUGINS_FIELD = "plugins";

    static final long serialVersionUID = 1L;

    @SerializedName("channels")
    public Channels channels = null;

    @SerializedName("domain")
    public String domain = null;

    @SerializedName("mailer")
    public String mailer = null;

    @SerializedName("online")
    public boolean online = false;

    @SerializedName("operators")
    public List<Operator> operators = null;

    @SerializedName("settings")
    public Settings settings = null;

    @SerializedName("trial")
    public boolean trial = false;

    @SerializedName("website")
    public String website = null;

    /**
     * The JSON key is camelCase, unlike the snake_case keys of the other fields.
     */
    @SerializedName("websiteID")
    private String websiteID = null;

    @SerializedName("socketURL")
    private URL socketURL = null;

    @SerializedName("plugins")
    public JsonObject plugins = null;

    /**
     * Transient, so the default Gson serializer skips it. It is restored only through the
     * serializer returned by getTransient, which is used in writeObject and readObject.
     */
    private transient CustomizationPlugin customizationPlugin = null;

    public SettingsEvent() {

        eventName = EVENT_NAME;

    }

    // #region Getters

    /**
     *
     * @return Domain name
     */
    public String getDomain() {

        return domain;

    }

    /**
     *
     * @return Website name
     */
    public String getWebsite() {

        return website;

    }

    /**
     *
     * @return Website ID
     */
    public String getWebsiteID() {

        return websiteID;

    }

    /**
     *
     * @param websiteID Crisp website ID to set
     */
    public void setWebsiteID(String websiteID) {

        this.websiteID = websiteID;

    }

    /**
     *
     * @return Socket URL
     */
    public URL getSocketURL() {

        return socketURL;

    }

    /**
     *
     * @param socketURL Crisp socket URL to set
     */
    public void setSocketURL(URL socketURL) {

        this.socketURL = socketURL;

    }

    // #endregion

    /**
     *
     * @param plugin The plugin to verify for its existence
     * @return <code>true</code> if the plugin is enabled, <code>false</code> otherwise
     */
    public boolean hasPlugin(Plugin plugin) {

        // A plugin counts as enabled when its value appears as a key in the plugins object,
        // whatever that key maps to.
        if (plugins != null
                && plugins.has(plugin.getValue())) {
            return true;
        }

        return false;

    }

    /**
     *
     * @return <code>true</code> if helpdesk configured, <code>false</code> otherwise
     */
    public boolean shouldShowHelpdesk() {

        // channels is dereferenced without a null check, so it must be set whenever settings is
        // set and the helpdesk flag is on.
        return settings != null
                && settings.shouldShowHelpdesk()
                && channels.hasHelpdesk();

    }

    /**
     *
     * @return <code>true</code> if the chat must be hidden, <code>false</code> otherwise
     */
    public boolean shouldHideChat() {

        // The chat can be hidden only when the helpdesk is shown.
        return shouldShowHelpdesk()
                && settings.shouldHideChat();

    }

    /**
     *
     * @return <code>true</code> if the MagicType excerpt should be sent, <code>false</code> otherwise
     */
    public boolean shouldSendMagicTypeExcerpt() {

        // With no settings loaded this defaults to true, and the read mark check below does the
        // same, unlike the vacation and locale checks, which default to false.
        return settings == null
                || settings.shouldSendMagicTypeExcerpt();

    }

    /**
     *
     * @return <code>true</code> if the read mark should be shown, <code>false</code> otherwise
     */
    public boolean shouldShowReadMark() {

        return settings == null
                || settings.shouldShowReadMark();

    }

    /**
     *
     * @return <code>true</code> if in vacation, <code>false</code> otherwise
     */
    public boolean isInVacation() {

        return settings != null
                && settings.isInVacation();

    }

    /**
     *
     * @return <code>true</code> if the locales are blocked, <code>false</code> otherwise
     */
    public boolean areLocalesBlocked() {

        return settings !=  null
                && settings.areLocalesBlocked();

    }

    /**
     *
     * Formats the blocked locales.
     */
    public void formatBlockedLocales() {

        if (settings != null) {
            settings.formatBlockedLocales();
        }

    }

    /**
     *
     * @return The customization plugin properties
     */
    public CustomizationPlugin getCustomizationPlugin() {

        return customizationPlugin;

    }

    /**
     *
     * @param customizationPlugin The customization plugin properties to set
     */
    public void setCustomizationPlugin(CustomizationPlugin customizationPlugin) {

        this.customizationPlugin = customizationPlugin;

    }

    private void writeObject(ObjectOutputStream outputStream)
            throws IOException {

        // getTransient is used here, rather than the GsonUtils.get serializer used for the
        // session, so that the transient customization plugin is kept across serialization.
        outputStream.writeUTF(GsonUtils.getTransient().toJson(this));

    }

    private void readObject(ObjectInputStream inputStream)
            throws IOException, JsonParseException {

        final SettingsEvent event = GsonUtils.getTransient()
                .fromJson(inputStream.readUTF(), SettingsEvent.class);

        this.eventName = EVENT_NAME;
        this.error = event.error;
        this.channels = event.channels;
        this.domain = event.domain;
        this.mailer = event.mailer;
        this.online = event.online;
        this.operators = event.operators;
        this.settings = event.settings;
        this.trial = event.trial;
        this.website = event.website;
        this.websiteID = event.websiteID;
        this.socketURL = event.socketURL;
        this.plugins = event.plugins;
        this.customizationPlugin = event.customizationPlugin;

    }

}
