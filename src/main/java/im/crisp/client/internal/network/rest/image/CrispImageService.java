/*
 * Retrofit interface for the two avatar GET endpoints: each puts an identifier and a pixel size
 * into the path and binds a numeric value to an empty query name.
 */
package im.crisp.client.internal.network.rest.image;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Service interface associating API URLs and methods to call
 */

public interface CrispImageService {

    /**
     * The website ID is expected already escaped, as CrispImage passes it.
     */
    @GET("avatar/website/{WEBSITE_ID}/{AVATAR_SIZE}/")
    Call<ResponseBody> getWebsiteAvatar(
            @Path(value = "WEBSITE_ID") String websiteID,
            @Path(value = "AVATAR_SIZE") int avatarSize,
            @Query(value = "") long timestamp);

    @GET("avatar/operator/{USER_ID}/{AVATAR_SIZE}/")
    Call<ResponseBody> getOperatorAvatar(
            @Path(value = "USER_ID") String userID,
            @Path(value = "AVATAR_SIZE") int avatarSize,
            @Query(value = "") long timestamp);

}
