/*
 * Fetches avatar images over HTTP and builds their URLs, for the website and for single operators,
 * all sized to AVATAR_SIZE pixels. The two URL builders join strings by hand against BASE_URL. The
 * two fetchers go through one lazily built Retrofit service and decode the response body into a
 * Bitmap. Results and failures reach the caller through an ImageListener: early failures are
 * reported synchronously, the rest from the Retrofit callback. Website requests need the cached
 * session for their query value, while operator requests use the current time.
 */
package im.crisp.client.internal.network.rest.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.error.GenericError;
import im.crisp.client.internal.error.SDKError;
import im.crisp.client.internal.error.ServerError;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.rest.CrispHttpClient;
import im.crisp.client.internal.utils.EnvironmentUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Handles asynchronously image HTTP request
 */

public final class CrispImage {

    private static final String BASE_URL = "https://image.crisp.chat/";

    /**
     * Shared Retrofit service, created by the first buildService call and reused by every later
     * request.
     */
    private static CrispImageService sService = null;

    private static final String TAG = "CrispImageREST";

    /**
     * avatar size: 42dp converted to pixels
     */
    private static final int AVATAR_SIZE = (int) EnvironmentUtils.dpToPx(42);

    /**
     * Builds only while sService is null, so the HTTP client and Retrofit instance are created
     * once and later calls return the cached service.
     */
    private static CrispImageService buildService() {
        if (sService == null) {
            final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(CrispImage.BASE_URL)
                    .client(CrispHttpClient.buildClient());
            // Complete Retrofit builder
            final Retrofit retrofit = retrofitBuilder.build();
            // Generate the service
            sService = retrofit.create(CrispImageService.class);
        }

        return sService;
    }

    /**
     * Returns null when no session is cached, when the website ID cannot be escaped (SDKError) or
     * when the URL is malformed; the exception is only printed.
     */
    public static URL buildWebsiteAvatarURL() {
        final SessionJoinedEvent session = DataCache.getInstance().getSession();
        if (session == null) {
            return null;
        }

        URL url = null;
        try {
            // The session buster is the bare query string, so a new buster yields a new URL; if
            // the avatar size works out to 84 px, the URL reads avatar/website/<escaped
            // id>/84/?<buster>.
            url = new URL(BASE_URL + "avatar/website/" + CrispHttpClient.getEscapedWebsiteID() + "/" + AVATAR_SIZE + "/?" + session.getBuster());
        } catch (MalformedURLException | SDKError e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Needs no session and returns null only on a malformed URL; userID is inserted as given,
     * without escaping.
     */
    public static URL buildOperatorAvatarURL(final String userID) {
        URL url = null;
        try {
            // The current time in milliseconds is the query, so each call gives a distinct URL.
            url = new URL(CrispImage.BASE_URL + "avatar/operator/" + userID + "/" + AVATAR_SIZE + "/?" + (new Date().getTime()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Requests asynchronously a bitmap to the API
     *
     * @param listener a callback notifying events
     */
    public static void getWebsiteAvatar(final ImageListener listener) {
        // Without a session the listener gets a no_session error at once and no request is made.
        final SessionJoinedEvent session = DataCache.getInstance().getSession();
        if (session == null) {
            listener.onImageError(new GenericError("no_session"));
            return;
        }

        // getEscapedWebsiteID can throw SDKError, which the catch below passes to the listener in
        // place of enqueueing a call.
        try {
            final Call<ResponseBody> call = CrispImage.buildService()
                    .getWebsiteAvatar(CrispHttpClient.getEscapedWebsiteID(), AVATAR_SIZE, session.getBuster());

            call.enqueue(new Callback<ResponseBody>() {

                @Override
                @EverythingIsNonNull
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Check response is successful
                    if (!response.isSuccessful()) {
                        // A non-2xx response is reported with its HTTP status code and nothing is
                        // decoded.
                        listener.onImageError(new ServerError(response.code()));
                        return;
                    }

                    final ResponseBody body = response.body();
                    // When the body is null, neither listener method is called.
                    if (body != null) {
                        // If BitmapFactory cannot decode the stream it returns null, which is
                        // reported as a decoding_image server error.
                        final Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                        if (bitmap != null) {
                            listener.onImage(bitmap);
                        } else {
                            listener.onImageError(new ServerError("decoding_image"));
                        }
                    }
                }

                // Network and conversion failures are wrapped in a ServerError.
                @Override
                @EverythingIsNonNull
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Call listener failure event
                    listener.onImageError(new ServerError(t));
                }
            });
        } catch (SDKError e) {
            listener.onImageError(e);
        }
    }

    /**
     * Same flow as getWebsiteAvatar, but with no session check and no SDKError handling; userID
     * goes into the path and the current time into the query.
     */
    public static void getOperatorAvatar(final ImageListener listener, final String userID) {
        final Call<ResponseBody> call = CrispImage.buildService()
                .getOperatorAvatar(userID, AVATAR_SIZE, new Date().getTime());

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Check response is successful
                if (!response.isSuccessful()) {
                    listener.onImageError(new ServerError(response.code()));
                    return;
                }

                final ResponseBody body = response.body();
                if (body != null) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                    if (bitmap != null) {
                        listener.onImage(bitmap);
                    } else {
                        listener.onImageError(new ServerError("decoding_image"));
                    }
                }
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Call listener failure event
                listener.onImageError(new ServerError(t));
            }
        });
    }

    /**
     * Event listener interface
     */
    public interface ImageListener {
        void onImage(Bitmap bitmap);

        void onImageError(Throwable t);
    }
}
