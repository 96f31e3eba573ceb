/*
 * Payload that binds a session to a person. It carries the website, session and people ids and
 * that person's profile data, exposed only through getters.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;
import im.crisp.app.network.serial.events.InboundEvent;

public final class PeopleBindSessionEvent extends InboundEvent {
    public static final String EVENT_NAME = "people:bind:session";

    @Nullable
    @SerializedName("website_id")
    private String websiteId;
    @Nullable
    @SerializedName("session_id")
    private String sessionId;
    @Nullable
    @SerializedName("people_id")
    private String peopleId;
    /**
     * Parsed from the "identity" key but returned by getProfile.
     */
    @Nullable
    private CrispAPIPeopleProfileData identity;

    /**
     * Private, so the object comes from reflective parsing; the name is set here because it is not
     * in the JSON.
     */
    private PeopleBindSessionEvent() {
        super();

        eventName = EVENT_NAME;
    }

    @Nullable
    public String getWebsiteId() {
        return websiteId;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    @Nullable
    public String getPeopleId() {
        return peopleId;
    }

    @Nullable
    public CrispAPIPeopleProfileData getProfile() {
        return identity;
    }
}
