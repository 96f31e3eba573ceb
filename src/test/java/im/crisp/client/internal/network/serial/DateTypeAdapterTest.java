/*
 * Checks that dates leave the SDK as epoch milliseconds: a heartbeat's last_active is a long
 * between two clock readings taken around its creation, and a ChatMessage's timestamp survives
 * Java serialization unchanged.
 */
package im.crisp.client.internal.network.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.content.TextContent;
import im.crisp.client.internal.network.events.outbound.HeartbeatEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTypeAdapterTest {

    @Test
    public void datesAreSentAndCachedAsEpochMilliseconds() throws Exception {
        // Read before the event is built, so the window brackets its creation.
        long before = System.currentTimeMillis();
        long lastActive = new HeartbeatEvent().toJSON().getLong("last_active");
        assertTrue(lastActive >= before && lastActive <= System.currentTimeMillis());

        // The fixed date ends in 123 ms, which a value kept only to the second would lose.
        ChatMessage message = new ChatMessage(new TextContent("Hello"), 1L, ChatMessage.From.USER, true,
                new ChatMessage.Origin(ChatMessage.Origin.Type.CHAT), null, new Date(1700000000123L),
                ChatMessage.Type.TEXT, false, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(message);
        }
        // The round trip goes through an in-memory byte stream, as a cache write and read would.
        ChatMessage cached = (ChatMessage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(message.getTimestamp(), cached.getTimestamp());
    }
}
