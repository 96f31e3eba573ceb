/*
 * Covers CrispAPIConversationData's inbox logic and its repository: meetsFiltersAndQuery against
 * filters, an assigned operator and a search query, unread counters driven by received and read
 * messages, the two inbox orderings, and paging stored conversations by filter. Conversations are
 * built from JSON through the app's Gson, so their fields are set the same way server data sets
 * them. The last test writes to the shared CrispDatabase, so it first waits for the app's start-up
 * clear to finish.
 */
package im.crisp.app.network.serial.data.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.database.CrispPreferences;
import im.crisp.app.database.repositories.CrispConversationRepository;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData.Filter;
import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;
import im.crisp.app.network.serial.parse.GsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrispAPIConversationDataTest {

    /**
     * Every conversation here shares this website id, which the repository pages by.
     */
    private static final String WEBSITE = "w1";

    @Test
    public void liveConversationMeetsTheInboxFiltersAndSearch() {
        final CrispAPIOperatorData clark = CrispAPIOperatorData.mockClark(WEBSITE);
        // The session's user id "me" is the one mentioned below, which is what lets MENTION match.
        final CrispAPILoginData session = new CrispAPILoginData("me", "id", "key");
        final CrispAPIConversationData conversation = conversation("s1", "pending", 100, 0);
        conversation.setVisitorNickname("Jane Doe");
        conversation.setLastMessage("Where is my order?");

        // With no other-filter data, no operator and no query, only the filter decides; a fresh
        // conversation with zero operator unread passes ALL and fails UNREAD.
        assertTrue(conversation.meetsFiltersAndQuery(Filter.ALL, null, false, null, session, null));
        assertFalse(conversation.meetsFiltersAndQuery(Filter.UNREAD, null, false, null, session, null));
        // Receiving with true raises the operator's unread count, which UNREAD requires.
        conversation.onMessageReceived(true);
        assertTrue(conversation.meetsFiltersAndQuery(Filter.UNREAD, null, false, null, session, null));
        // The query matches without regard to case against the last message ("ORDER") and the
        // visitor nickname ("jane"); "refund" is in neither, so it fails.
        assertTrue(conversation.meetsFiltersAndQuery(Filter.UNRESOLVED, null, true, null, session, "ORDER"));
        assertTrue(conversation.meetsFiltersAndQuery(Filter.MOST_RECENT, null, false, null, session, "jane"));
        assertFalse(conversation.meetsFiltersAndQuery(Filter.ALL, null, false, null, session, "refund"));
        assertFalse(conversation.meetsFiltersAndQuery(Filter.MENTION, null, false, null, session, null));
        conversation.addMentions(Collections.singletonList("me"));
        assertTrue(conversation.meetsFiltersAndQuery(Filter.MENTION, null, false, null, session, null));

        conversation.setAssignedOperator(clark.getUserId());
        // With the flag set, a conversation assigned to clark rather than to "me" no longer
        // passes.
        assertFalse(conversation.meetsFiltersAndQuery(Filter.ALL, null, true, null, session, null));
        // Passing clark as the operator keeps only conversations assigned to clark; reassigning to
        // another id makes it fail.
        assertTrue(conversation.meetsFiltersAndQuery(Filter.ALL, null, false, clark, session, null));
        conversation.setAssignedOperator("someone-else");
        assertFalse(conversation.meetsFiltersAndQuery(Filter.ALL, null, false, clark, session, null));

        conversation.updateState(CrispAPIConversationData.State.RESOLVED);
        assertFalse(conversation.meetsFiltersAndQuery(Filter.UNRESOLVED, null, false, null, session, null));
        assertTrue(conversation.meetsFiltersAndQuery(Filter.RESOLVED, null, false, null, session, null));
        // Other-filter data parsed from empty JSON excludes the resolved conversation even under
        // RESOLVED.
        assertFalse(conversation.meetsFiltersAndQuery(Filter.RESOLVED,
                GsonUtils.get().fromJson("{}", CrispAPIOtherFilterData.class), false, null, session, null));
    }

    @Test
    public void unreadCountsFollowMessagesReadsAndBatchRead() {
        final CrispAPIConversationData first = conversation("s1", "unresolved", 100, 2);
        final CrispAPIConversationData second = conversation("s2", "unresolved", 200, 0);
        second.onMessageReceived(true);
        second.onMessageReceived(false);
        // 2 from first's JSON plus 1 from second's received(true); received(false) adds nothing to
        // the operator count, and a null list counts 0.
        assertEquals(3, CrispAPIConversationData.getUnreadCount(Arrays.asList(first, second)));
        assertEquals(0, CrispAPIConversationData.getUnreadCount(null));

        // Reading 5 when only 2 are unread leaves 0 rather than a negative count.
        first.onMessagesRead(5, false);
        assertEquals(0, first.getUnreadForOperator());
        // With true, reading 1 leaves second's operator count at 1.
        second.onMessagesRead(1, true);
        assertEquals(1, second.getUnreadForOperator());
        // Batch marking clears that remaining unread, so the total falls to 0.
        CrispAPIConversationData.markConversationsAsReadByOperator(Collections.singletonList(second));
        assertEquals(0, CrispAPIConversationData.getUnreadCount(Arrays.asList(first, second)));
    }

    @Test
    public void inboxOrdersOpenConversationsFirstThenMostRecent() {
        final CrispAPIConversationData oldPending = conversation("a", "pending", 100, 0);
        final CrispAPIConversationData newResolved = conversation("b", "resolved", 300, 0);
        final CrispAPIConversationData newUnresolved = conversation("c", "unresolved", 200, 0);
        final List<CrispAPIConversationData> inbox = new ArrayList<>(Arrays.asList(newResolved, newUnresolved, oldPending));

        // Default order gives a (pending, 100), c (unresolved, 200), then b (resolved, 300): the
        // resolved one goes last although it is newest.
        inbox.sort(CrispAPIConversationData.getDefaultComparator());
        assertEquals(Arrays.asList(oldPending, newUnresolved, newResolved), inbox);
        // Most-recent order ignores state and sorts by updated_at descending: 300, 200, 100.
        inbox.sort(CrispAPIConversationData.getMostRecentComparator());
        assertEquals(Arrays.asList(newResolved, newUnresolved, oldPending), inbox);
    }

    @Test
    public void storedConversationsArePagedByFilterAndKeepLocalFields() throws InterruptedException {
        // the app's start-up clears outdated rows on the database thread: let it finish first
        final CrispPreferences preferences = CrispPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Waits up to 500 polls of 10 ms, about five seconds, until the start-up clear has
        // recorded a non-zero time.
        for (int i = 0; i < 500 && preferences.getLatestStoreClear().getTime() == 0; i++) {
            Thread.sleep(10);
        }
        // Obtains the database instance ahead of the repository's static calls below.
        CrispDatabase.getInstance(RuntimeEnvironment.getApplication());
        final CrispAPIConversationData unread = conversation("s1", "unresolved", 100, 2);
        unread.addPages(GsonUtils.get().fromJson("[{\"page_url\":\"https://a.test/\",\"timestamp\":5}]",
                new TypeToken<List<CrispAPIConversationPage>>() {}.getType()));
        // insertAll returns how many conversations it wrote, here both.
        assertEquals(2, CrispConversationRepository.insertAll(Arrays.asList(unread, conversation("s2", "pending", 200, 0))));
        // A server refresh carries no pages; the stored ones are kept.
        assertEquals(1, CrispConversationRepository.insertAll(Collections.singletonList(conversation("s1", "unresolved", 300, 2))));

        // Only s1 has operator unread, so it alone appears on page 1 of UNREAD.
        final List<CrispAPIConversationData> unreadPage = CrispConversationRepository.getPage(WEBSITE, Filter.UNREAD, 1);
        assertEquals(Collections.singletonList(unread), unreadPage);
        // getPages(1) still returns the page added before the refresh.
        assertEquals(1, unreadPage.get(0).getPages(1).size());
        assertEquals(2, CrispConversationRepository.getPage(WEBSITE, Filter.UNRESOLVED, 1).size());

        // A null list marks every conversation of the website as read, emptying UNREAD.
        assertTrue(CrispConversationRepository.markConversationsAsRead(WEBSITE, null));
        assertTrue(CrispConversationRepository.getPage(WEBSITE, Filter.UNREAD, 1).isEmpty());
        // Resolving s2 moves it into the RESOLVED page.
        assertTrue(CrispConversationRepository.resolveConversations(WEBSITE, Collections.singletonList("s2")));
        assertEquals("s2", CrispConversationRepository.getPage(WEBSITE, Filter.RESOLVED, 1).get(0).getSessionId());
    }

    /**
     * Builds a conversation from server-shaped JSON for WEBSITE with the given state, updated_at
     * and operator unread count, and zero visitor unread.
     */
    private static CrispAPIConversationData conversation(String sessionId, String state, long updatedAt, int unread) {
        return GsonUtils.get().fromJson("{\"website_id\":\"" + WEBSITE + "\",\"session_id\":\"" + sessionId + "\",\"state\":\""
                + state + "\",\"updated_at\":" + updatedAt + ",\"unread\":{\"operator\":" + unread + ",\"visitor\":0}}",
                CrispAPIConversationData.class);
    }
}
