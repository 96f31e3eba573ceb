/*
 * Checks the rules deciding when cached data is fetched again: a user profile parsed from JSON
 * must be fetched until stamped, keeps its fields through a Nitrite Document round trip, and goes
 * stale between nine and eleven minutes. Plugin subscriptions are cached per website id through
 * static methods and filtered to known Plugin values, so "w1" and "w2" are tracked independently.
 */
package im.crisp.app.network.serial.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.dizitart.no2.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrispAPICacheDataTest {

    @Test
    public void profileIsFetchedAgainOnlyWhenNeverFetchedOrTenMinutesOld() {
        final CrispAPIUserProfileData profile = new Gson().fromJson(
                "{\"user_id\":\"u1\",\"first_name\":\"Ada\",\"last_name\":\"Lovelace\"}", CrispAPIUserProfileData.class);
        // Parsed from JSON with no timestamp, so it counts as never fetched.
        assertTrue(profile.mustBeFetched());
        profile.setTimestamp();
        assertFalse(profile.mustBeFetched());

        // write and read take a null first argument here; the document keeps the timestamp under
        // "timestamp", which the test overwrites below to age the profile.
        final Document stored = profile.write(null);
        // The nickname is first and last name joined by a space.
        assertEquals("Ada Lovelace", readProfile(stored).getNickname());
        // Nine minutes old is still fresh and eleven is stale, bracketing a ten-minute limit.
        stored.put("timestamp", new Date(new Date().getTime() - 9 * 60 * 1000));
        assertFalse(readProfile(stored).mustBeFetched());
        stored.put("timestamp", new Date(new Date().getTime() - 11 * 60 * 1000));
        assertTrue(readProfile(stored).mustBeFetched());
    }

    @Test
    public void pluginsKeepOnlyKnownSubscriptionsPerWebsite() {
        final List<CrispAPIPluginSubscriptionData> subscriptions = new Gson().fromJson(
                "[{\"urn\":\"urn:crisp.im:routing:0\"},{\"urn\":\"urn:crisp.im:unknown:0\"},{\"urn\":\"urn:crisp.im:message-search:0\"}]",
                new TypeToken<List<CrispAPIPluginSubscriptionData>>() {}.getType());

        assertTrue(CrispAPIPluginSubscriptionData.mustBeFetched("w1"));
        // The unknown urn is dropped and the JSON order kept: routing, then message-search.
        assertEquals(List.of(CrispAPIPluginSubscriptionData.Plugin.ROUTING, CrispAPIPluginSubscriptionData.Plugin.MESSAGE_SEARCH),
                CrispAPIPluginSubscriptionData.setPlugins("w1", subscriptions));
        assertFalse(CrispAPIPluginSubscriptionData.mustBeFetched("w1"));
        assertEquals(2, CrispAPIPluginSubscriptionData.getPlugins("w1").size());
        assertTrue(CrispAPIPluginSubscriptionData.mustBeFetched("w2"));
        // A website never set gives null rather than an empty list, while setting null
        // subscriptions stores and returns an empty list.
        assertEquals(null, CrispAPIPluginSubscriptionData.getPlugins("w2"));
        assertEquals(Collections.emptyList(), CrispAPIPluginSubscriptionData.setPlugins("w2", null));
    }

    /**
     * A fresh profile filled from the document, so each check reads the timestamp as stored rather
     * than the one set in memory.
     */
    private static CrispAPIUserProfileData readProfile(Document document) {
        final CrispAPIUserProfileData profile = new CrispAPIUserProfileData();
        profile.read(null, document);
        return profile;
    }
}
