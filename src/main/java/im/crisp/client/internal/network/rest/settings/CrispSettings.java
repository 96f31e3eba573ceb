/*
 * Loads a website's chat settings from the settings service in two chained asynchronous requests.
 * The first fetches a prelude, and only when it reports the socket enabled with a socket URL does
 * a second request fetch the full settings, keyed by a number the prelude supplies. The website ID
 * and socket URL are then stored on the parsed SettingsEvent before it reaches the caller's
 * SettingsListener. Failures at either step go to onSettingsError instead. One Retrofit service is
 * built lazily and shared by later calls.
 */
package im.crisp.client.internal.network.rest.settings;

import android.util.Log;

import androidx.annotation.NonNull;

import im.crisp.client.internal.data.SettingsPrelude;
import im.crisp.client.internal.error.GenericError;
import im.crisp.client.internal.error.ParserError;
import im.crisp.client.internal.error.SDKError;
import im.crisp.client.internal.error.ServerError;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.network.rest.CrispHttpClient;
import im.crisp.client.internal.network.serial.GsonUtils;
import im.crisp.client.internal.utils.EnvironmentUtils;

import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.internal.EverythingIsNonNull;

public final class CrispSettings {

    /**
     * Read once when the class loads, and a crisp.settings.url system property overrides the
     * default. Retrofit requires a base URL that ends in a slash, so an override must keep it.
     */
    private static final String BASE_URL = System.getProperty("crisp.settings.url", "https://settings.crisp.chat/client/website/");

    private static final String TAG = "CrispSettingsREST";

    /**
     * Created by buildService on first use and reused by every later request.
     */
    private static CrispSettingsService sService;

    /**
     * Receives the outcome of get. Retrofit delivers these calls on its callback executor, which
     * on Android is the main thread by default.
     */
    public interface SettingsListener {
        void onSettings(SettingsEvent settingsEvent);

        void onSettingsError(Throwable error);
    }

    @NonNull
    private static CrispSettingsService buildService() {
        if (sService == null) {
            sService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(CrispHttpClient.buildClient())
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.get()))
                .build()
                .create(CrispSettingsService.class);
        }
        return sService;
    }

    /**
     * Entry point that escapes the configured website ID and starts the prelude request. An
     * SDKError raised while getting the ID goes straight to the listener, and no request is sent.
     */
    public static void get(@NonNull SettingsListener listener) {
        try {
            final String websiteID = CrispHttpClient.getEscapedWebsiteID();
            getPrelude(websiteID, listener);
        } catch (SDKError error) {
            listener.onSettingsError(error);
        }
    }

    private static void getPrelude(@NonNull final String websiteID, @NonNull final SettingsListener listener) {
        Log.d(TAG, "Loading prelude.");
        buildService().getSettingsPrelude(websiteID, EnvironmentUtils.getDateMinuteBuster())
            .enqueue(new Callback<SettingsPrelude>() {
                @EverythingIsNonNull
                @Override
                public void onResponse(Call<SettingsPrelude> call, Response<SettingsPrelude> response) {
                    if (!response.isSuccessful()) {
                        listener.onSettingsError(new GenericError("Socket disabled"));

                    } else {
                        final SettingsPrelude prelude = response.body();
                        // A successful HTTP response still counts as a failure when the body is
                        // missing, the socket is disabled or no socket URL is given, because the
                        // second step needs that URL.
                        if (prelude == null || !prelude.isSocketEnabled() || prelude.getSocketURL() == null) {
                            listener.onSettingsError(new GenericError("Socket disabled"));

                        } else {
                            // Chains the second request and carries the socket URL along so it can
                            // be attached to the settings event.
                            getBuster(websiteID, prelude.getBuster(), prelude.getSocketURL(), listener);
                        }
                    }
                }

                @EverythingIsNonNull
                @Override
                public void onFailure(Call<SettingsPrelude> call, Throwable error) {
                    // Network and conversion failures are wrapped in ServerError, while HTTP error
                    // codes above become GenericError.
                    listener.onSettingsError(new ServerError(error));
                }
            });
    }

    private static void getBuster(
        @NonNull final String websiteID,
        final long buster,
        @NonNull final URL socketURL,
        @NonNull final SettingsListener listener) {
        Log.d(TAG, "Loading settings.");
        buildService().getSettingsBuster(websiteID, buster)
            .enqueue(new Callback<SettingsEvent>() {
                @EverythingIsNonNull
                @Override
                public void onResponse(Call<SettingsEvent> call, Response<SettingsEvent> response) {
                    if (!response.isSuccessful()) {
                        listener.onSettingsError(new ParserError("Empty response"));

                    } else {
                        SettingsEvent settingsEvent = response.body();
                        if (settingsEvent != null) {
                            // Attaches the website ID and socket URL from the earlier steps and
                            // normalises blocked locales before the event is handed to the
                            // listener.
                            settingsEvent.setWebsiteID(websiteID);
                            settingsEvent.setSocketURL(socketURL);

                            settingsEvent.formatBlockedLocales();

                            listener.onSettings(settingsEvent);

                        } else {
                            listener.onSettingsError(new ParserError("Empty response"));
                        }
                    }
                }

                @EverythingIsNonNull
                @Override
                public void onFailure(Call<SettingsEvent> call, Throwable error) {
                    // A failed settings request is wrapped in ServerError, the same way as a
                    // failed prelude request.
                    listener.onSettingsError(new ServerError(error));
                }
            });
    }

}
