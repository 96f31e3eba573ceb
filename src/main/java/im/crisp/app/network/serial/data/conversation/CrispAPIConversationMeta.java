/*
 * Converts a conversation's visitor details to and from Nitrite documents for local storage. write
 * builds a flat Document of string fields, stores the free-form data object as JSON text and nests
 * the device's own document. read reverses each step: it parses that text back and rebuilds the
 * nested Device, System and geolocation objects. The device keeps System only as its user agent
 * string and capabilities only as their string values, converted both ways by the Capability
 * helpers. read resets the nested objects before rebuilding them, so an instance reused for
 * reading keeps no stale device or geolocation.
 */
package im.crisp.app.network.serial.data.conversation;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.CrispAPIGeolocationData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

/**
 * The visitor details of a conversation ("meta" in JSON), kept inside the conversation.
 */
public final class CrispAPIConversationMeta implements Mappable {

    static final String NICKNAME_KEY = "nickname";
    static final String EMAIL_KEY = "email";
    static final String PHONE_KEY = "phone";
    static final String AVATAR_KEY = "avatar";
    static final String DATA_KEY = "data";
    static final String SEGMENTS_KEY = "segments";
    static final String DEVICE_KEY = "device";

    String nickname;
    String email;
    String phone;
    String avatar;
    JsonObject data;
    List<String> segments;
    Device device;

    /**
     * Creates an empty Device on first call, so callers never get null; once created it is no
     * longer null, so the next write stores it as a nested document.
     */
    Device getDevice() {
        if (device == null) {
            device = new Device();
        }
        return device;
    }

    @Override
    public Document write(NitriteMapper mapper) {
        final Document document = new Document();
        document.put(NICKNAME_KEY, nickname);
        document.put(EMAIL_KEY, email);
        document.put(PHONE_KEY, phone);
        document.put(AVATAR_KEY, avatar);
        // Kept as its JSON text, read back with the same parser.
        document.put(DATA_KEY, data != null ? data.toString() : null);
        // The copy means later changes to this object's list do not alter the list held in the
        // document.
        document.put(SEGMENTS_KEY, segments != null ? new ArrayList<>(segments) : null);
        document.put(DEVICE_KEY, device != null ? device.write(mapper) : null);
        return document;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void read(NitriteMapper mapper, Document document) {
        // A null document leaves every field as it was.
        if (document != null) {
            nickname = document.get(NICKNAME_KEY, String.class);
            email = document.get(EMAIL_KEY, String.class);
            phone = document.get(PHONE_KEY, String.class);
            avatar = document.get(AVATAR_KEY, String.class);
            final String dataString = document.get(DATA_KEY, String.class);
            // getAsJsonObject throws if the text is not a JSON object; text stored by write always
            // comes from a JsonObject, so a round trip keeps working.
            data = dataString != null ? JsonParser.parseString(dataString).getAsJsonObject() : null;
            // The cast is unchecked, so element types are only checked when the entries are used.
            segments = (List<String>) document.get(SEGMENTS_KEY);
            final Document deviceDocument = document.get(DEVICE_KEY, Document.class);
            // Reset first so a missing device key clears any device from an earlier read.
            device = null;
            if (deviceDocument != null) {
                device = new Device();
                device.read(mapper, deviceDocument);
            }
        }
    }

    /**
     * The visitor's device: where, what and in which languages it browses.
     */
    public static final class Device implements Mappable {

        static final String GEOLOCATION_KEY = "geolocation";
        static final String SYSTEM_KEY = "system";
        static final String TIMEZONE_KEY = "timezone";
        static final String LOCALES_KEY = "locales";
        static final String CAPABILITIES_KEY = "capabilities";

        CrispAPIGeolocationData geolocation;
        System system;
        int timezone;
        List<String> locales;
        List<Capability> capabilities;

        @Override
        public Document write(NitriteMapper mapper) {
            final Document document = new Document();
            document.put(GEOLOCATION_KEY, geolocation != null ? geolocation.write(mapper) : null);
            // System has no other field, so storing its user agent loses nothing; a null user
            // agent is stored as null and read back as no System at all.
            document.put(SYSTEM_KEY, system != null ? system.useragent : null);
            // Always written, because an int cannot be null; an unset timezone is stored as 0.
            document.put(TIMEZONE_KEY, timezone);
            document.put(LOCALES_KEY, locales != null ? new ArrayList<>(locales) : null);
            document.put(CAPABILITIES_KEY, Capability.getValues(capabilities));
            return document;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void read(NitriteMapper mapper, Document document) {
            if (document != null) {
                final Document geolocationDocument = document.get(GEOLOCATION_KEY, Document.class);
                geolocation = null;
                if (geolocationDocument != null) {
                    geolocation = new CrispAPIGeolocationData();
                    geolocation.read(mapper, geolocationDocument);
                }
                final String useragent = document.get(SYSTEM_KEY, String.class);
                system = null;
                if (useragent != null) {
                    system = new System();
                    system.useragent = useragent;
                }
                final Integer timezoneValue = document.get(TIMEZONE_KEY, Integer.class);
                // A missing timezone reads as 0, which cannot be told apart from a stored 0.
                timezone = timezoneValue != null ? timezoneValue : 0;
                locales = (List<String>) document.get(LOCALES_KEY);
                // A list such as ["call", "unknown"] comes back as [CALL]; the unknown entry is
                // dropped.
                capabilities = Capability.fromValues((List<String>) document.get(CAPABILITIES_KEY));
            }
        }

        /**
         * The visitor's browser system, as its user agent.
         */
        public static final class System implements Serializable {

            String useragent;
        }

        /**
         * What the visitor's chatbox can do besides chatting.
         */
        public enum Capability implements Serializable {
            /**
             * The annotation gives the JSON name for Gson; value holds the same text for the
             * Nitrite document, and both must match.
             */
            @SerializedName("call")
            CALL("call");

            private final String value;

            Capability(String value) {
                this.value = value;
            }

            /**
             * A null list gives null; null entries are left out.
             */
            @Nullable
            public static List<String> getValues(@Nullable List<Capability> capabilities) {
                if (capabilities == null) {
                    return null;
                }
                // Sized to the input, though null entries may leave it shorter; for example,
                // [CALL, null] gives ["call"].
                final List<String> values = new ArrayList<>(capabilities.size());
                for (Capability capability : capabilities) {
                    if (capability != null) {
                        values.add(capability.value);
                    }
                }
                return values;
            }

            /**
             * A null list gives null; unknown values are left out.
             */
            @Nullable
            public static List<Capability> fromValues(@Nullable List<String> values) {
                if (values == null) {
                    return null;
                }
                final List<Capability> capabilities = new ArrayList<>(values.size());
                for (String value : values) {
                    // Each stored string is compared with every constant. A null entry matches
                    // none, because equals(null) is false. Duplicates are kept, so ["call",
                    // "call"] gives [CALL, CALL].
                    for (Capability capability : values()) {
                        if (capability.value.equals(value)) {
                            capabilities.add(capability);
                        }
                    }
                }
                return capabilities;
            }
        }
    }
}
