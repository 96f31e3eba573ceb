/*
 * Builds a people-profile update that changes one field, named by target. Email and notepad are
 * held directly, while nickname and phone are wrapped in a Person built by
 * CrispAPIPeopleProfileData.Person's factories. getNickname and getPhone read through person and
 * return null when person is null, as it is for email and notepad updates.
 */
package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;

public final class CrispAPIPeopleProfileUpdateBody extends CrispAPIBody {

    public enum Target {
        EMAIL,
        NICKNAME,
        NOTEPAD,
        PHONE
    }

    private final Target target;
    private final String email;
    private final String notepad;
    private final CrispAPIPeopleProfileData.Person person;

    /**
     * Private so that every instance comes from one of the four factories, each filling only the
     * field its target names and passing null for the rest.
     */
    private CrispAPIPeopleProfileUpdateBody(Target target, String email, String notepad, CrispAPIPeopleProfileData.Person person) {
        this.target = target;
        this.email = email;
        this.notepad = notepad;
        this.person = person;
    }

    @NonNull
    public static CrispAPIPeopleProfileUpdateBody updateEmail(@NonNull String email) {
        return new CrispAPIPeopleProfileUpdateBody(Target.EMAIL, email, null, null);
    }

    @NonNull
    public static CrispAPIPeopleProfileUpdateBody updateNickname(String nickname) {
        return new CrispAPIPeopleProfileUpdateBody(Target.NICKNAME, null, null, CrispAPIPeopleProfileData.Person.updateNickname(nickname));
    }

    @NonNull
    public static CrispAPIPeopleProfileUpdateBody updateNotepad(@NonNull String notepad) {
        return new CrispAPIPeopleProfileUpdateBody(Target.NOTEPAD, null, notepad, null);
    }

    @NonNull
    public static CrispAPIPeopleProfileUpdateBody updatePhone(@NonNull String phone) {
        return new CrispAPIPeopleProfileUpdateBody(Target.PHONE, null, null, CrispAPIPeopleProfileData.Person.updatePhone(phone));
    }

    /**
     * Never null, since every factory passes a constant.
     */
    @NonNull
    public Target getTarget() {
        return target;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getNickname() {
        return person != null ? person.getNickname() : null;
    }

    @Nullable
    public String getNotepad() {
        return notepad;
    }

    @Nullable
    public String getPhone() {
        return person != null ? person.getPhone() : null;
    }
}
