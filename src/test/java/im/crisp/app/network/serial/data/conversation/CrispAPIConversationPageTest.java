/*
 * Gson parses three visited pages from a JSON array, and the test checks that
 * CrispAPIConversationPage.sort puts them in order by timestamp, latest first.
 */
package im.crisp.app.network.serial.data.conversation;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrispAPIConversationPageTest {

    @Test
    public void syncedPagesAreSortedLastVisitedFirst() {
        final List<CrispAPIConversationPage> pages = new Gson().fromJson(
                "[{\"page_title\":\"Home\",\"page_url\":\"https://a.test/\",\"timestamp\":1000},"
                        + "{\"page_title\":\"Pricing\",\"page_url\":\"https://a.test/pricing\",\"timestamp\":3000},"
                        + "{\"page_title\":\"Docs\",\"page_url\":\"https://a.test/docs\",\"timestamp\":2000}]",
                new TypeToken<List<CrispAPIConversationPage>>() {}.getType());

        // The sort works in place: timestamps 1000, 3000 and 2000 come out as 3000 (Pricing), 2000
        // (Docs) and 1000 (Home), and each assert below checks one field of one position.
        CrispAPIConversationPage.sort(pages);

        assertEquals("Pricing", pages.get(0).getPageTitle());
        assertEquals("https://a.test/docs", pages.get(1).getPageURL());
        assertEquals(1000, pages.get(2).getTimestamp());
    }
}
