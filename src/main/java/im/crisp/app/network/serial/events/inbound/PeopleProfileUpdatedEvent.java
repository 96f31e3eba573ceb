/*
 * Payload of a profile change for one person: the website and people ids, an email and the changed
 * profile data, exposed through getters with no other logic.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;
import im.crisp.app.network.serial.events.InboundEvent;

public final class PeopleProfileUpdatedEvent extends InboundEvent {
    public static final String EVENT_NAME = "people:profile:updated";

    @Nullable
    @SerializedName(value = "website_id")
    private String websiteId;
    @Nullable
    @SerializedName(value = "people_id")
    private String peopleId;
    @Nullable
    private String email;
    /**
     * The changed profile data arrives under the "update" key and is returned by getProfile.
     */
    @Nullable
    private CrispAPIPeopleProfileData update;

    /**
     * The event name is set in the constructor because the transient field is not parsed.
     */
    private PeopleProfileUpdatedEvent() {
        super();

        eventName = EVENT_NAME;
    }

    @Nullable
    public String getWebsiteId() {
        return websiteId;
    }

    @Nullable
    public String getPeopleId() {
        return peopleId;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public CrispAPIPeopleProfileData getProfile() {
        return update;
    }
}
