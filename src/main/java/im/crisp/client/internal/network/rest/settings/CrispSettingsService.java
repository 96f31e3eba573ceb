/*
 * Retrofit description of the two settings endpoints, resolved against the base URL that
 * CrispSettings supplies. Both take the website ID as a path segment. The second argument of each
 * goes into the query string, so a changed value gives a different request URL.
 */
package im.crisp.client.internal.network.rest.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.client.internal.data.SettingsPrelude;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CrispSettingsService {

    @GET("{WEBSITE_ID}/prelude/")
    Call<SettingsPrelude> getSettingsPrelude(
        @Path("WEBSITE_ID") @NonNull String websiteID,
        @Query("") @Nullable String minuteDate
    );

    @GET("{WEBSITE_ID}/")
    Call<SettingsEvent> getSettingsBuster(
        @Path("WEBSITE_ID") @NonNull String websiteID,
        @Query("") long buster
    );

}
