/*
 * Event pairing an updated people profile with a bit mask that says which parts of it changed.
 */
package im.crisp.app.network.bus;

import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;

public final class PeopleProfileUpdatedEvent extends BusEvent {
    /**
     * Each flag is a distinct power of two, so flags combine with bitwise OR. For example,
     * UPDATE_EMAIL | UPDATE_COMPANY gives 5, and a part is tested with (target & flag) != 0.
     */
    public static final int UPDATE_EMAIL = 1;
    public static final int UPDATE_PERSON = 2;
    public static final int UPDATE_COMPANY = 4;
    public static final int UPDATE_SEGMENTS = 8;
    public static final int UPDATE_NOTEPAD = 0x10;
    public static final int UPDATE_ACTIVE = 0x20;
    public static final int UPDATE_SCORE = 0x40;
    public static final int UPDATE_DATA = 0x80;

    private final CrispAPIPeopleProfileData profile;
    private final int target;

    public PeopleProfileUpdatedEvent(CrispAPIPeopleProfileData profile, int target) {
        this.profile = profile;
        this.target = target;
    }

    public CrispAPIPeopleProfileData getProfile() {
        return profile;
    }

    public int getTarget() {
        return target;
    }
}
