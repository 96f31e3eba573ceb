/*
 * Builds the outbound "authentication" event. The constructor stores the credentials, subscribes
 * to one fixed list of event names shared by every instance, and uses the given website id as the
 * only room. The event name is written into the inherited eventName field after the superclass
 * constructor has run.
 */
package im.crisp.app.network.serial.events.outbound;

import im.crisp.app.network.serial.events.OutboundEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AuthenticateEvent extends OutboundEvent
{
    public static final String EVENT_NAME = "authentication";

    private final String username;
    private final String password;
    private final List<String> events;
    private final List<String> rooms;

    /**
     * Event names the client asks to receive. This list is built once and the same object is
     * assigned to every instance, so a set() through any event's field would show in all of them.
     */
    private static final List<String> sEvents = Arrays.asList(
            "website:update_visitors_count",
            "session:update_availability",
            "session:request:initiated",
            "session:set_avatar",
            "session:set_block",
            "session:set_data",
            "session:set_email",
            "session:set_mentions",
            "session:set_routing",
            "session:set_phone",
            "session:set_nickname",
            "session:set_participants",
            "session:set_segments",
            "session:set_state",
            "session:set_opened",
            "session:set_closed",
            "session:sync:geolocation",
            "session:sync:locales",
            "session:sync:pages",
            "session:sync:system",
            "session:sync:timezone",
            "session:removed",
            "session:update_verify",
            "people:bind:session",
            "people:profile:updated",
            "message:send",
            "message:received",
            "message:updated",
            "message:compose:send",
            "message:compose:receive",
            "message:acknowledge:read:received",
            "message:acknowledge:read:send",
            "message:removed",
            "website:update_operators_availability",
            "bucket:url:avatar:generated",
            "bucket:url:upload:generated",
            "media:animation:listed",
            "service:translate:processed"
    );

    public AuthenticateEvent(String username, String password, String websiteId)
    {
        super();
        // Assigned after super(), so this value replaces anything the superclass constructor put
        // in the inherited field.
        eventName = EVENT_NAME;
        this.username = username;
        this.password = password;
        events = sEvents;
        // An immutable one-element list, so rooms holds the website id and nothing else, even when
        // that id is null.
        rooms = Collections.singletonList(websiteId);
    }

}
