package im.crisp.app.network.rest;

import android.content.Context;
import com.google.gson.JsonSyntaxException;

import im.crisp.app.database.CrispPreferences;
import im.crisp.app.network.serial.body.CrispAPIEmptyBody;
import im.crisp.app.network.serial.body.CrispAPILoginBody;
import im.crisp.app.network.serial.body.CrispAPIRecoverBody;
import im.crisp.app.network.serial.body.CrispAPIScheduleUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIUserAccountDeleteBody;
import im.crisp.app.network.serial.body.CrispAPIUserProfileUpdateBody;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.app.network.serial.reason.CrispAPILoginReason;
import im.crisp.app.network.serial.reason.CrispAPILogoutReason;
import im.crisp.app.network.serial.reason.CrispAPIRecoverReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleGetReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserAccountDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileUpdateReason;
import im.crisp.app.network.serial.response.CrispAPILoginResponse;
import im.crisp.app.network.serial.response.CrispAPILogoutResponse;
import im.crisp.app.network.serial.response.CrispAPIRecoverResponse;
import im.crisp.app.network.serial.response.CrispAPIScheduleGetResponse;
import im.crisp.app.network.serial.response.CrispAPIScheduleUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIUserAccountDeleteResponse;
import im.crisp.app.network.serial.response.CrispAPIUserProfileResponse;
import im.crisp.app.network.serial.response.CrispAPIUserProfileUpdateResponse;
import im.crisp.app.store.CrispStore;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CrispAPI {

    private static final String CENTER_LATITUDE_KEY = "center_latitude";
    private static final String CENTER_LONGITUDE_KEY = "center_longitude";
    private static final String CENTER_RADIUS_KEY = "center_radius";

    private static final String SCHEME = "https://";
    private static final String HOST = "api.crisp.chat";
    private static final String PATH = "/v1/";
    private static final int VERSION = 1;

    private static final String BASE_URL = System.getProperty("crisp.api.url", SCHEME + HOST + PATH);

    /**
     * Builds the unauthenticated service once and reuses it for the process lifetime. It is
     * synchronized so that two threads calling at once cannot each build a separate Retrofit
     * instance.
     */
    private static synchronized CrispAPIService buildService(Context context) {
        if (sService == null) {
            sService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(CrispHttpClient.buildClient(context))
                    .addConverterFactory(GsonConverterFactory.create(GsonUtils.get()))
                    .build()
                    .create(CrispAPIService.class);
        }

        return sService;
    }

    /**
     * The authorization header is read only when the cache is empty, so later changes to the
     * stored header are ignored until clearAuthenticatedService() runs. Returns null when no
     * header is stored. In that case nothing is cached, and the next call tries again.
     */
    private static synchronized CrispAuthenticatedAPIService buildAuthenticatedService(Context context) {
        if (sAuthenticatedService == null) {
            // A null header means there are no credentials yet. Callers treat the resulting null
            // service as reason code -3.
            String authorization = CrispPreferences.getInstance().getAuthorizationHeader();
            if (authorization != null) {
                sAuthenticatedService = new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .client(CrispHttpClient.buildAuthenticatedClient(context, authorization))
                        .addConverterFactory(GsonConverterFactory.create(GsonUtils.get()))
                        .build()
                        .create(CrispAuthenticatedAPIService.class);
            }
        }

        return sAuthenticatedService;
    }

    /**
     * Must be called whenever the stored authorization header changes or is removed. Otherwise
     * later authenticated calls keep sending the old header. It shares the class lock with the
     * builders, so it cannot clear the cache in the middle of a build.
     */
    public static synchronized void clearAuthenticatedService() {
        sAuthenticatedService = null;
    }

    /**
     * Every outcome is reported to CrispStore exactly once: onEmailSent on success, otherwise
     * onRecoverError. Callbacks arrive asynchronously through Retrofit's enqueue.
     */
    public static void recover(Context context, String email, CrispStore.RecoverListener listener) {
        final CrispAPIService service = CrispAPI.buildService(context);
        final Call<CrispAPIRecoverResponse> call = service.recover(new CrispAPIRecoverBody(email));
        call.enqueue(new Callback<CrispAPIRecoverResponse>() {
            @Override
            public void onResponse(Call<CrispAPIRecoverResponse> call, Response<CrispAPIRecoverResponse> response) {
                if (response.isSuccessful()) {
                    final CrispAPIRecoverResponse serial = response.body();
                    // A 2xx status alone is not enough. The body must be present, carry no error
                    // flag, and have reason code 15. Any other 2xx body becomes generic reason 0,
                    // and the server's reason is discarded.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == 15) {
                        CrispStore.getInstance().onEmailSent(listener);
                    } else {
                        CrispStore.getInstance().onRecoverError(new CrispAPIRecoverReason(0), listener);
                    }
                } else {
                    // Only this non-2xx path forwards the server's own reason code to the store.
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onRecoverError(new CrispAPIRecoverReason(0), listener);
                        return;
                    }

                    try {
                        // The error body is parsed with the same response class as a success body.
                        // string() consumes the body, so it can be read only once. An empty body
                        // makes Gson return null, which falls back to reason 0.
                        final CrispAPIRecoverResponse serial = GsonUtils.get().fromJson(errorBody.string(), CrispAPIRecoverResponse.class);
                        CrispAPIRecoverReason reason = new CrispAPIRecoverReason(0);
                        if (serial != null) {
                            reason = serial.getReason();
                        }

                        CrispStore.getInstance().onRecoverError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onRecoverError(new CrispAPIRecoverReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIRecoverResponse> call, Throwable throwable) {
                // Transport failures, such as no connection or a timeout, also map to reason 0.
                // Listeners cannot tell these apart from an unparseable server reply.
                CrispStore.getInstance().onRecoverError(new CrispAPIRecoverReason(0), listener);
            }
        });
    }

    /**
     * Uses the unauthenticated service, because a session does not exist yet. A successful
     * response carries the session data that is handed to onSessionCreated.
     */
    public static void login(Context context, String email, String password, boolean rememberMe, String token, CrispStore.LoginListener listener) {
        final CrispAPIService service = CrispAPI.buildService(context);
        final Call<CrispAPILoginResponse> call = service.login(new CrispAPILoginBody(email, password, rememberMe, token));
        call.enqueue(new Callback<CrispAPILoginResponse>() {
            @Override
            public void onResponse(Call<CrispAPILoginResponse> call, Response<CrispAPILoginResponse> response) {
                if (response.isSuccessful()) {
                    final CrispAPILoginResponse serial = response.body();
                    // Reason code 11 is the only accepted success code for login.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == 11) {
                        CrispStore.getInstance().onSessionCreated(serial.getData(), listener);
                    } else {
                        CrispStore.getInstance().onLoginError(new CrispAPILoginReason(0), listener);
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onLoginError(new CrispAPILoginReason(0), listener);
                        return;
                    }

                    try {
                        final CrispAPILoginResponse serial = GsonUtils.get().fromJson(errorBody.string(), CrispAPILoginResponse.class);
                        CrispAPILoginReason reason = new CrispAPILoginReason(0);
                        if (serial != null) {
                            reason = serial.getReason();
                        }

                        // Codes -25 and -27 get dedicated callbacks (token required, confirmation
                        // required) instead of a plain login error. They are recognised only when
                        // they arrive in a non-2xx error body. In a 2xx body they would be
                        // reported as reason 0.
                        switch (reason.getCode()) {
                            case -25:
                                CrispStore.getInstance().onTokenRequired(listener);
                                break;
                            case -27:
                                CrispStore.getInstance().onConfirmRequired(listener);
                                break;
                            default:
                                CrispStore.getInstance().onLoginError(reason, listener);
                                break;
                        }
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onLoginError(new CrispAPILoginReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPILoginResponse> call, Throwable throwable) {
                CrispStore.getInstance().onLoginError(new CrispAPILoginReason(0), listener);
            }
        });
    }

    /**
     * Like every authenticated call below, this fails fast with reason -3 when no service can be
     * built, and does not send a request.
     */
    public static void logout(Context context, CrispStore.LogoutListener listener) {
        final CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);
        if (service == null) {
            // We reached an illegal state (could not build service instance, probably because we have no access code)
            CrispStore.getInstance().onLogoutError(new CrispAPILogoutReason(-3), listener);

            return;
        }

        // The logout endpoint is sent an empty body object rather than no body.
        final Call<CrispAPILogoutResponse> call = service.logout(new CrispAPIEmptyBody());
        call.enqueue(new Callback<CrispAPILogoutResponse>() {
            @Override
            public void onResponse(Call<CrispAPILogoutResponse> call, Response<CrispAPILogoutResponse> response) {
                if (response.isSuccessful()) {
                    final CrispAPILogoutResponse serial = response.body();
                    // Reason code 12 is the only code treated as a completed logout.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == 12) {
                        CrispStore.getInstance().onSessionDeleted(listener);
                    } else {
                        CrispStore.getInstance().onLogoutError(new CrispAPILogoutReason(0), listener);
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onLogoutError(new CrispAPILogoutReason(0), listener);
                        return;
                    }

                    try {
                        final CrispAPILogoutResponse serial = GsonUtils.get().fromJson(errorBody.string(), CrispAPILogoutResponse.class);
                        CrispAPILogoutReason reason = new CrispAPILogoutReason(0);
                        if (serial != null) {
                            reason = serial.getReason();
                        }

                        CrispStore.getInstance().onLogoutError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onLogoutError(new CrispAPILogoutReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPILogoutResponse> call, Throwable throwable) {
                CrispStore.getInstance().onLogoutError(new CrispAPILogoutReason(0), listener);
            }
        });
    }

    /**
     * The password is sent in the request body of the delete call.
     */
    public static void deleteAccount(Context context, String password, CrispStore.UserAccountDeleteListener listener) {
        final CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);
        if (service == null) {
            // We reached an illegal state (could not build service instance, probably because we have no access code)
            CrispStore.getInstance().onUserAccountDeleteError(new CrispAPIUserAccountDeleteReason(-3), listener);

            return;
        }

        final Call<CrispAPIUserAccountDeleteResponse> call = service.deleteAccount(new CrispAPIUserAccountDeleteBody(password));
        call.enqueue(new Callback<CrispAPIUserAccountDeleteResponse>() {
            @Override
            public void onResponse(Call<CrispAPIUserAccountDeleteResponse> call, Response<CrispAPIUserAccountDeleteResponse> response) {
                if (response.isSuccessful()) {
                    final CrispAPIUserAccountDeleteResponse serial = response.body();
                    // Reason code 7 is the only code treated as a completed account deletion.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == 7) {
                        CrispStore.getInstance().onUserAccountDeleted(listener);
                    } else {
                        CrispStore.getInstance().onUserAccountDeleteError(new CrispAPIUserAccountDeleteReason(0), listener);
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onUserAccountDeleteError(new CrispAPIUserAccountDeleteReason(0), listener);
                        return;
                    }

                    try {
                        final CrispAPIUserAccountDeleteResponse serial = GsonUtils.get().fromJson(errorBody.string(), CrispAPIUserAccountDeleteResponse.class);
                        CrispAPIUserAccountDeleteReason reason = new CrispAPIUserAccountDeleteReason(0);
                        if (serial != null) {
                            reason = serial.getReason();
                        }

                        CrispStore.getInstance().onUserAccountDeleteError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onUserAccountDeleteError(new CrispAPIUserAccountDeleteReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIUserAccountDeleteResponse> call, Throwable throwable) {
                CrispStore.getInstance().onUserAccountDeleteError(new CrispAPIUserAccountDeleteReason(0), listener);
            }
        });
    }

    /**
     * Both this GET and schedule() accept reason code 1 as success and pass the response data to
     * the store.
     */
    public static void userProfile(Context context, CrispStore.UserProfileListener listener) {
        final CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);
        if (service == null) {
            // We reached an illegal state (could not build service instance, probably because we have no access code)
            CrispStore.getInstance().onUserProfileError(new CrispAPIUserProfileReason(-3), listener);

            return;
        }

        final Call<CrispAPIUserProfileResponse> call = service.userProfile();
        call.enqueue(new Callback<CrispAPIUserProfileResponse>() {
            @Override
            public void onResponse(Call<CrispAPIUserProfileResponse> call, Response<CrispAPIUserProfileResponse> response) {
                if (response.isSuccessful()) {
                    final CrispAPIUserProfileResponse serial = response.body();
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == 1) {
                        CrispStore.getInstance().onUserProfileResolved(serial.getData(), listener);
                    } else {
                        CrispStore.getInstance().onUserProfileError(new CrispAPIUserProfileReason(0), listener);
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onUserProfileError(new CrispAPIUserProfileReason(0), listener);
                        return;
                    }

                    try {
                        final CrispAPIUserProfileResponse serial = GsonUtils.get().fromJson(errorBody.string(), CrispAPIUserProfileResponse.class);
                        CrispAPIUserProfileReason reason = new CrispAPIUserProfileReason(0);
                        if (serial != null) {
                            reason = serial.getReason();
                        }

                        CrispStore.getInstance().onUserProfileError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onUserProfileError(new CrispAPIUserProfileReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIUserProfileResponse> call, Throwable throwable) {
                CrispStore.getInstance().onUserProfileError(new CrispAPIUserProfileReason(0), listener);
            }
        });
    }

    /**
     * The profile is declared final because the callback captures it.
     */
    public static void updateUserProfile(Context context, final CrispAPIUserProfileUpdateBody profile, CrispStore.UserProfileUpdateListener listener) {
        final CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);
        if (service == null) {
            // We reached an illegal state (could not build service instance, probably because we have no access code)
            CrispStore.getInstance().onUserProfileUpdateError(new CrispAPIUserProfileUpdateReason(-3), listener);

            return;
        }

        final Call<CrispAPIUserProfileUpdateResponse> call = service.updateUserProfile(profile);
        call.enqueue(new Callback<CrispAPIUserProfileUpdateResponse>() {
            @Override
            public void onResponse(Call<CrispAPIUserProfileUpdateResponse> call, Response<CrispAPIUserProfileUpdateResponse> response) {
                if (response.isSuccessful()) {
                    final CrispAPIUserProfileUpdateResponse serial = response.body();
                    // Reason code 6 marks a successful update, and updateSchedule uses the same
                    // code. On success the store receives the request body that was sent, not data
                    // returned by the server.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == 6) {
                        CrispStore.getInstance().onUserProfileUpdated(profile, listener);
                    } else {
                        CrispStore.getInstance().onUserProfileUpdateError(new CrispAPIUserProfileUpdateReason(0), listener);
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onUserProfileUpdateError(new CrispAPIUserProfileUpdateReason(0), listener);
                        return;
                    }

                    try {
                        final CrispAPIUserProfileUpdateResponse serial = GsonUtils.get().fromJson(errorBody.string(), CrispAPIUserProfileUpdateResponse.class);
                        CrispAPIUserProfileUpdateReason reason = new CrispAPIUserProfileUpdateReason(0);
                        if (serial != null) {
                            reason = serial.getReason();
                        }

                        CrispStore.getInstance().onUserProfileUpdateError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onUserProfileUpdateError(new CrispAPIUserProfileUpdateReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIUserProfileUpdateResponse> call, Throwable throwable) {
                CrispStore.getInstance().onUserProfileUpdateError(new CrispAPIUserProfileUpdateReason(0), listener);
            }
        });
    }

    /**
     * Reads the schedule through the authenticated service. The failure handling follows the same
     * pattern as the other calls: -3 when there is no service, 0 for unusable replies, and the
     * server's reason for parseable error bodies.
     */
    public static void schedule(Context context, CrispStore.UserScheduleListener listener) {
        final CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);
        if (service == null) {
            // We reached an illegal state (could not build service instance, probably because we have no access code)
            CrispStore.getInstance().onUserScheduleError(new CrispAPIScheduleGetReason(-3), listener);

            return;
        }

        final Call<CrispAPIScheduleGetResponse> call = service.schedule();
        call.enqueue(new Callback<CrispAPIScheduleGetResponse>() {
            @Override
            public void onResponse(Call<CrispAPIScheduleGetResponse> call, Response<CrispAPIScheduleGetResponse> response) {
                if (response.isSuccessful()) {
                    final CrispAPIScheduleGetResponse serial = response.body();
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == 1) {
                        CrispStore.getInstance().onUserScheduleResolved(serial.getData(), listener);
                    } else {
                        CrispStore.getInstance().onUserScheduleError(new CrispAPIScheduleGetReason(0), listener);
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onUserScheduleError(new CrispAPIScheduleGetReason(0), listener);
                        return;
                    }

                    try {
                        final CrispAPIScheduleGetResponse serial = GsonUtils.get().fromJson(errorBody.string(), CrispAPIScheduleGetResponse.class);
                        CrispAPIScheduleGetReason reason = new CrispAPIScheduleGetReason(0);
                        if (serial != null) {
                            reason = serial.getReason();
                        }

                        CrispStore.getInstance().onUserScheduleError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onUserScheduleError(new CrispAPIScheduleGetReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIScheduleGetResponse> call, Throwable throwable) {
                CrispStore.getInstance().onUserScheduleError(new CrispAPIScheduleGetReason(0), listener);
            }
        });
    }

    /**
     * The schedule is declared final because the callback captures it. On success only
     * onUserScheduleUpdated(listener) is called, with no schedule data.
     */
    public static void updateSchedule(Context context, final CrispAPIScheduleUpdateBody schedule, CrispStore.UserScheduleUpdateListener listener) {
        final CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);
        if (service == null) {
            // We reached an illegal state (could not build service instance, probably because we have no access code)
            CrispStore.getInstance().onUserScheduleUpdateError(new CrispAPIScheduleUpdateReason(-3), listener);

            return;
        }

        final Call<CrispAPIScheduleUpdateResponse> call = service.updateSchedule(schedule);
        call.enqueue(new Callback<CrispAPIScheduleUpdateResponse>() {
            @Override
            public void onResponse(Call<CrispAPIScheduleUpdateResponse> call, Response<CrispAPIScheduleUpdateResponse> response) {
                if (response.isSuccessful()) {
                    final CrispAPIScheduleUpdateResponse serial = response.body();
                    // Reason code 6 is the success code here, the same as for the profile update.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == 6) {
                        CrispStore.getInstance().onUserScheduleUpdated(listener);
                    } else {
                        CrispStore.getInstance().onUserScheduleUpdateError(new CrispAPIScheduleUpdateReason(0), listener);
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onUserScheduleUpdateError(new CrispAPIScheduleUpdateReason(0), listener);
                        return;
                    }

                    try {
                        final CrispAPIScheduleUpdateResponse serial = GsonUtils.get().fromJson(errorBody.string(), CrispAPIScheduleUpdateResponse.class);
                        CrispAPIScheduleUpdateReason reason = new CrispAPIScheduleUpdateReason(0);
                        if (serial != null) {
                            reason = serial.getReason();
                        }

                        CrispStore.getInstance().onUserScheduleUpdateError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onUserScheduleUpdateError(new CrispAPIScheduleUpdateReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIScheduleUpdateResponse> call, Throwable throwable) {
                CrispStore.getInstance().onUserScheduleUpdateError(new CrispAPIScheduleUpdateReason(0), listener);
            }
        });
    }

    private static final int ACCEPTED_HTTP_CODE = 202;
    private static final int OK_HTTP_CODE = 200;

    /**
     * Caches shared across all callers. They are written only inside synchronized methods on this
     * class.
     */
    private static CrispAPIService sService;
    /**
     * Is null either until the first successful build or after clearAuthenticatedService().
     */
    private static CrispAuthenticatedAPIService sAuthenticatedService;
}
