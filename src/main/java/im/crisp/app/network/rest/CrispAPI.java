/*
 * Wraps the app's REST calls in static methods that share two lazily built Retrofit services: a
 * plain one used by recover and login, and an authenticated one built from the stored
 * authorization header and used by every other call. Each method gets a service, turns its
 * arguments into a request body, path values or a query map, enqueues the call, and reports the
 * outcome to the CrispStore singleton instead of returning it. For most calls, success needs a 2xx
 * response whose parsed body has no error flag and carries one expected reason code. Errors carry
 * the reason parsed from the JSON error body, 0 when that body is missing or unreadable or the
 * request fails, and -3 when no authenticated service could be built. The authenticated service
 * keeps the header it was built with until clearAuthenticatedService drops it.
 */
package im.crisp.app.network.rest;

import android.content.Context;
import androidx.annotation.NonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import im.crisp.app.database.CrispPreferences;
import im.crisp.app.network.serial.body.CrispAPIBatchReadResolveBody;
import im.crisp.app.network.serial.body.CrispAPIBucketURLGenerateBody;
import im.crisp.app.network.serial.body.CrispAPIConversationAssignBody;
import im.crisp.app.network.serial.body.CrispAPIConversationBlockBody;
import im.crisp.app.network.serial.body.CrispAPIConversationEmailTranscriptRequestBody;
import im.crisp.app.network.serial.body.CrispAPIConversationMetaUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIConversationParticipantsSetBody;
import im.crisp.app.network.serial.body.CrispAPIConversationReadUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIConversationStateOpenUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIConversationStateUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIEmptyBody;
import im.crisp.app.network.serial.body.CrispAPILoginBody;
import im.crisp.app.network.serial.body.CrispAPIMessageSendBody;
import im.crisp.app.network.serial.body.CrispAPIMessageUpdateBody;
import im.crisp.app.network.serial.body.CrispAPINotificationProviderAddBody;
import im.crisp.app.network.serial.body.CrispAPINotificationSettingsUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIPeopleDataUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIPeopleProfileUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIRecoverBody;
import im.crisp.app.network.serial.body.CrispAPIScheduleUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIShortcutBody;
import im.crisp.app.network.serial.body.CrispAPITranslateBody;
import im.crisp.app.network.serial.body.CrispAPIUserAccountDeleteBody;
import im.crisp.app.network.serial.body.CrispAPIUserProfileUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIUserTokenConfigureBody;
import im.crisp.app.network.serial.body.CrispAPIUserTokenUnconfigureBody;
import im.crisp.app.network.serial.data.CrispAPIMemberData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationParticipant;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;
import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.app.network.serial.reason.CrispAPIAvailabilityStatusReason;
import im.crisp.app.network.serial.reason.CrispAPIBatchReadReason;
import im.crisp.app.network.serial.reason.CrispAPIBatchResolveReason;
import im.crisp.app.network.serial.reason.CrispAPIBucketURLGenerateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationAssignReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationBlockReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationCreateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationEmailTranscriptRequestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationInitiateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationMetaUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationPagesReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationParticipantsSetReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationPurgeRequestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReadUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationStateOpenUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationStateUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsDataSuggestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsSuggestedSegmentsReason;
import im.crisp.app.network.serial.reason.CrispAPIFilterReason;
import im.crisp.app.network.serial.reason.CrispAPIHelpdeskArticlesReason;
import im.crisp.app.network.serial.reason.CrispAPIHelpdeskLocalesReason;
import im.crisp.app.network.serial.reason.CrispAPILoginReason;
import im.crisp.app.network.serial.reason.CrispAPILogoutReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageRemoveReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageSendReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIMessagesReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationProviderAddReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationProviderRemoveReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorsReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIPluginsSubscriptionReason;
import im.crisp.app.network.serial.reason.CrispAPIRecoverReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleGetReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutCreateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsTagsReason;
import im.crisp.app.network.serial.reason.CrispAPITranslateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserAccountDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenConfigureReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenGenerateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenUnconfigureReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenVerifyReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsCountReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsListReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsMapPinpointReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsiteConnectEndpointsReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;
import im.crisp.app.network.serial.response.CrispAPIAvailabilityStatusResponse;
import im.crisp.app.network.serial.response.CrispAPIBatchReadResponse;
import im.crisp.app.network.serial.response.CrispAPIBatchResolveResponse;
import im.crisp.app.network.serial.response.CrispAPIBucketURLGenerateResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationAssignResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationBlockResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationCreateResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationDeleteResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationEmailTranscriptRequestResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationInitiateResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationMetaUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationPagesResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationParticipantsSetResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationPurgeRequestResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationReadUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationStateOpenUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationStateUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationsDataSuggestResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationsResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationsSuggestedSegmentsResponse;
import im.crisp.app.network.serial.response.CrispAPIFiltersResponse;
import im.crisp.app.network.serial.response.CrispAPIHelpdeskArticlesResponse;
import im.crisp.app.network.serial.response.CrispAPIHelpdeskLocalesResponse;
import im.crisp.app.network.serial.response.CrispAPILoginResponse;
import im.crisp.app.network.serial.response.CrispAPILogoutResponse;
import im.crisp.app.network.serial.response.CrispAPIMediaAnimationListResponse;
import im.crisp.app.network.serial.response.CrispAPIMessageRemoveResponse;
import im.crisp.app.network.serial.response.CrispAPIMessageSendResponse;
import im.crisp.app.network.serial.response.CrispAPIMessageUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIMessagesResponse;
import im.crisp.app.network.serial.response.CrispAPINotificationProviderAddResponse;
import im.crisp.app.network.serial.response.CrispAPINotificationProviderRemoveResponse;
import im.crisp.app.network.serial.response.CrispAPINotificationSettingsResponse;
import im.crisp.app.network.serial.response.CrispAPINotificationSettingsUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIOperatorResponse;
import im.crisp.app.network.serial.response.CrispAPIOperatorsResponse;
import im.crisp.app.network.serial.response.CrispAPIPeopleDataResponse;
import im.crisp.app.network.serial.response.CrispAPIPeopleDataUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIPeopleProfileResponse;
import im.crisp.app.network.serial.response.CrispAPIPeopleProfileUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIPluginsSubscriptionResponse;
import im.crisp.app.network.serial.response.CrispAPIRecoverResponse;
import im.crisp.app.network.serial.response.CrispAPIScheduleGetResponse;
import im.crisp.app.network.serial.response.CrispAPIScheduleUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIShortcutCreateResponse;
import im.crisp.app.network.serial.response.CrispAPIShortcutDeleteResponse;
import im.crisp.app.network.serial.response.CrispAPIShortcutUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIShortcutsResponse;
import im.crisp.app.network.serial.response.CrispAPIShortcutsTagsResponse;
import im.crisp.app.network.serial.response.CrispAPITranslateResponse;
import im.crisp.app.network.serial.response.CrispAPIUserAccountDeleteResponse;
import im.crisp.app.network.serial.response.CrispAPIUserProfileResponse;
import im.crisp.app.network.serial.response.CrispAPIUserProfileUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIUserTokenConfigureResponse;
import im.crisp.app.network.serial.response.CrispAPIUserTokenGenerateResponse;
import im.crisp.app.network.serial.response.CrispAPIUserTokenUnconfigureResponse;
import im.crisp.app.network.serial.response.CrispAPIVisitorsCountResponse;
import im.crisp.app.network.serial.response.CrispAPIVisitorsListResponse;
import im.crisp.app.network.serial.response.CrispAPIVisitorsMapPinpointResponse;
import im.crisp.app.network.serial.response.CrispAPIWebsiteConnectEndpointsResponse;
import im.crisp.app.network.serial.response.CrispAPIWebsitesResponse;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.ListUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * All members are static and the class keeps no instance state. The only mutable state is the two
 * cached service fields, sService and sAuthenticatedService, which the synchronized builders and
 * clearAuthenticatedService read and write under the class lock.
 */
@SuppressWarnings("WeakerAccess")
public class CrispAPI {

    private static final String CENTER_LATITUDE_KEY = "center_latitude";
    private static final String CENTER_LONGITUDE_KEY = "center_longitude";
    private static final String CENTER_RADIUS_KEY = "center_radius";

    /**
     * SCHEME, HOST and PATH are joined into the default base URL. PATH ends with a slash because
     * Retrofit's baseUrl rejects a URL whose path does not end in '/', and every relative endpoint
     * path declared on the service interfaces is resolved against it.
     */
    private static final String SCHEME = "https://";
    private static final String HOST = "api.crisp.chat";
    private static final String PATH = "/v1/";
    private static final int VERSION = 1;

    /**
     * Evaluated once, when the class initializes. A JVM system property named crisp.api.url
     * replaces the default, so setting that property after the class has loaded has no effect. Any
     * override must also end with '/' to satisfy the same Retrofit rule, or building a service
     * throws.
     */
    private static final String BASE_URL = System.getProperty("crisp.api.url", SCHEME + HOST + PATH);

    /**
     * Lazily creates the service that needs no session and caches it in sService. The method is
     * synchronized on the class, so two threads calling it first cannot each build an instance.
     * Responses are decoded with the shared Gson from GsonUtils, the same instance the error paths
     * below use when they parse error bodies by hand, so both paths read JSON the same way.
     */
    private static synchronized CrispAPIService buildService(Context context) {
        // Only the first call builds the service. Later calls return the cached instance even when
        // they pass a different Context, so the client built by CrispHttpClient.buildClient keeps
        // whatever it took from the first caller's Context. No callback executor is set, so on
        // Android Retrofit delivers onResponse and onFailure on the main thread, and every store
        // callback below runs there.
        if (sService == null) {
            sService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(CrispHttpClient.buildClient(context))
                    .addConverterFactory(GsonConverterFactory.create(GsonUtils.get()))
                    .build()
                    .create(CrispAPIService.class);
        }

        // Never null after the first call, so callers of buildService do not need the -3 guard
        // that authenticated callers use.
        return sService;
    }

    /**
     * Works like buildService for endpoints that need a session. The authorization header is read
     * from CrispPreferences when the service is built and is passed into
     * CrispHttpClient.buildAuthenticatedClient, so the header is fixed inside the cached instance.
     * A header saved later reaches requests only after clearAuthenticatedService resets the field
     * and the next call rebuilds.
     */
    private static synchronized CrispAuthenticatedAPIService buildAuthenticatedService(Context context) {
        if (sAuthenticatedService == null) {
            // A null header means none is stored yet. In that case nothing is built and nothing is
            // cached, so a later call made after the header has been saved can still build the
            // service. Every public caller turns the null it gets back into reason -3.
            String authorization = CrispPreferences.getInstance().getAuthorizationHeader();
            if (authorization != null) {
                // Same Gson converter as the plain service. Only the client differs: it is built
                // with the header read just above.
                sAuthenticatedService = new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .client(CrispHttpClient.buildAuthenticatedClient(context, authorization))
                        .addConverterFactory(GsonConverterFactory.create(GsonUtils.get()))
                        .build()
                        .create(CrispAuthenticatedAPIService.class);
            }
        }

        // Null only while no header is stored. Callers must check for it before they use the
        // service.
        return sAuthenticatedService;
    }

    /**
     * Drops the cached authenticated service, so the next build reads the authorization header
     * again. Code that changes or removes the stored header has to call this, or requests keep
     * sending the old header. It takes the same class lock as buildAuthenticatedService, so it
     * cannot run between that method's null check and its assignment.
     */
    public static synchronized void clearAuthenticatedService() {
        sAuthenticatedService = null;
    }

    /**
     * Asks the server to start account recovery for an email address. It uses the plain service
     * because the user has no session at this point. The listener is reached through CrispStore:
     * onEmailSent on success, onRecoverError otherwise.
     */
    public static void recover(Context context, String email, CrispStore.RecoverListener listener) {
        // Never null, so unlike the authenticated methods there is no -3 branch here.
        final CrispAPIService service = CrispAPI.buildService(context);
        final Call<CrispAPIRecoverResponse> call = service.recover(new CrispAPIRecoverBody(email));
        // enqueue returns at once and the request runs in the background. The listener is only
        // reached later, from one of the two callbacks below.
        call.enqueue(new Callback<CrispAPIRecoverResponse>() {
            @Override
            public void onResponse(Call<CrispAPIRecoverResponse> call, Response<CrispAPIRecoverResponse> response) {
                // isSuccessful is true for any code from 200 to 299. Only then does Retrofit
                // decode the body with the Gson converter. Any other code leaves body() null and
                // fills errorBody() instead.
                if (response.isSuccessful()) {
                    final CrispAPIRecoverResponse serial = response.body();
                    // The null test comes first so that a 2xx response without content, such as a
                    // 204, reaches the error branch instead of throwing inside hasError. Example:
                    // a 200 whose body has no error flag but a reason other than EMAIL_SENT_CODE
                    // still reports reason 0, not the code the server sent.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == CrispAPIRecoverReason.EMAIL_SENT_CODE) {
                        CrispStore.getInstance().onEmailSent(listener);
                    } else {
                        CrispStore.getInstance().onRecoverError(new CrispAPIRecoverReason(0), listener);
                    }
                } else {
                    // Retrofit gives an error body for non-2xx responses, but it may still be
                    // null. That case reports reason 0 and returns before any parsing.
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onRecoverError(new CrispAPIRecoverReason(0), listener);
                        return;
                    }

                    try {
                        // string() reads and consumes the whole error body, so it can be called
                        // only once, and it can throw IOException. Gson then decodes the text as
                        // the same response type used for success. Text that is not valid JSON
                        // throws JsonSyntaxException, which is caught below.
                        final CrispAPIRecoverResponse serial = GsonUtils.get().fromJson(errorBody.string(), CrispAPIRecoverResponse.class);
                        // Starts at the fallback reason 0, so a body that decodes to nothing still
                        // yields a usable reason.
                        CrispAPIRecoverReason reason = new CrispAPIRecoverReason(0);
                        // Gson's fromJson can return null, for example when the body holds no JSON
                        // value. The guard keeps the fallback 0 in that case instead of
                        // dereferencing null.
                        if (serial != null) {
                            reason = serial.getReason();
                        }

                        // The reason the server sent is forwarded unchanged, so the listener sees
                        // the server's own code for failures such as an unknown email.
                        CrispStore.getInstance().onRecoverError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        // Both a failed read and malformed JSON end here with reason 0. The
                        // server's code is lost, but the listener is still notified exactly once.
                        CrispStore.getInstance().onRecoverError(new CrispAPIRecoverReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIRecoverResponse> call, Throwable throwable) {
                // onFailure runs when no HTTP response arrived, for example on a connection or
                // timeout error. It also runs when Retrofit could not decode a 2xx body. Every
                // such case maps to reason 0.
                CrispStore.getInstance().onRecoverError(new CrispAPIRecoverReason(0), listener);
            }
        });
    }

    /**
     * Creates a session from an email and password over the plain service. rememberMe and token go
     * into the login body unchanged. Besides plain success and failure, the server can answer that
     * a token or a confirmation is still needed. Those two outcomes are recognised only on the
     * error path, so a listener must handle onTokenRequired and onConfirmRequired as well as
     * onSessionCreated and onLoginError.
     */
    public static void login(Context context, String email, String password, boolean rememberMe, String token, CrispStore.LoginListener listener) {
        final CrispAPIService service = CrispAPI.buildService(context);
        final Call<CrispAPILoginResponse> call = service.login(new CrispAPILoginBody(email, password, rememberMe, token));
        call.enqueue(new Callback<CrispAPILoginResponse>() {
            @Override
            public void onResponse(Call<CrispAPILoginResponse> call, Response<CrispAPILoginResponse> response) {
                if (response.isSuccessful()) {
                    final CrispAPILoginResponse serial = response.body();
                    // Only SESSION_CREATED_CODE counts as success, and the session data in the
                    // body is passed to onSessionCreated. Any other reason in a 2xx body is
                    // reported as reason 0, with no check for the token or confirmation cases.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == CrispAPILoginReason.SESSION_CREATED_CODE) {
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
                        // Parsed as a CrispAPILoginResponse so the reason code can select one of
                        // the three branches below.
                        final CrispAPILoginResponse serial = GsonUtils.get().fromJson(errorBody.string(), CrispAPILoginResponse.class);
                        CrispAPILoginReason reason = new CrispAPILoginReason(0);
                        if (serial != null) {
                            reason = serial.getReason();
                        }

                        // Example: a non-2xx response whose body parses with TOKEN_REQUIRED_CODE
                        // calls onTokenRequired and never onLoginError. CONFIRM_REQUIRED_CODE
                        // likewise calls only onConfirmRequired. Any other parsed code goes to
                        // onLoginError with that reason.
                        switch (reason.getCode()) {
                            case CrispAPILoginReason.TOKEN_REQUIRED_CODE:
                                CrispStore.getInstance().onTokenRequired(listener);
                                break;
                            case CrispAPILoginReason.CONFIRM_REQUIRED_CODE:
                                CrispStore.getInstance().onConfirmRequired(listener);
                                break;
                            default:
                                CrispStore.getInstance().onLoginError(reason, listener);
                                break;
                        }
                    } catch (IOException | JsonSyntaxException exception) {
                        // If the error body cannot be read or parsed, the token and confirmation
                        // checks cannot run, so the outcome is a plain login error with reason 0.
                        CrispStore.getInstance().onLoginError(new CrispAPILoginReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPILoginResponse> call, Throwable throwable) {
                // A network failure never triggers the token or confirmation callbacks, even if
                // the account needs one.
                CrispStore.getInstance().onLoginError(new CrispAPILoginReason(0), listener);
            }
        });
    }

    /**
     * Deletes the current session through the authenticated service, sending an empty body. This
     * method only reports the result. It neither calls clearAuthenticatedService nor touches the
     * stored header, so any reset of the cached service after logout is left to the store or the
     * caller.
     */
    public static void logout(Context context, CrispStore.LogoutListener listener) {
        final CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);
        // Here the service is null because no authorization header is stored. No request is sent,
        // and the listener gets reason -3 straight away, on the calling thread, before this method
        // returns rather than from a Retrofit callback.
        if (service == null) {
            // We reached an illegal state (could not build service instance, probably because we have no access code)
            CrispStore.getInstance().onLogoutError(new CrispAPILogoutReason(-3), listener);

            return;
        }

        // CrispAPIEmptyBody is sent so the call still has a request body even though no fields are
        // needed.
        final Call<CrispAPILogoutResponse> call = service.logout(new CrispAPIEmptyBody());
        call.enqueue(new Callback<CrispAPILogoutResponse>() {
            @Override
            public void onResponse(Call<CrispAPILogoutResponse> call, Response<CrispAPILogoutResponse> response) {
                if (response.isSuccessful()) {
                    final CrispAPILogoutResponse serial = response.body();
                    // Success needs SESSION_DELETED_CODE in a 2xx body. Any other reason in such a
                    // body is reported as reason 0.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == CrispAPILogoutReason.SESSION_DELETED_CODE) {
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
                        // The server's reason is recovered from the error body, as in recover, so
                        // a logout refused by the server reports the server's own code.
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
     * Deletes the signed-in user's account. The password travels in a
     * CrispAPIUserAccountDeleteBody. onUserAccountDeleted fires only for a 2xx body carrying
     * DELETED_CODE. Failures report the parsed server reason, or 0 when nothing can be parsed, or
     * -3 when no header is stored.
     */
    public static void deleteAccount(Context context, String password, CrispStore.UserAccountDeleteListener listener) {
        final CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);
        // Without a session there is no account to act on, so the missing service is reported as
        // -3 before any request is built.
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
                    // Only the listener is passed back on success. No data from the response
                    // reaches the store.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == CrispAPIUserAccountDeleteReason.DELETED_CODE) {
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
                        // When the server refuses the deletion, for example because the password
                        // check fails, its reason code is read from this error body and passed on.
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
     * Fetches the signed-in user's profile. The service call takes no arguments, because the
     * session header identifies the user.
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
                    // The profile data from a 2xx body carrying RESOLVED_CODE is handed to
                    // onUserProfileResolved.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == CrispAPIUserProfileReason.RESOLVED_CODE) {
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
                        // Error bodies are decoded as the same response type as success, so their
                        // reason field is read the same way.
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
     * Saves profile changes. profile is final because the anonymous callback captures it.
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
                    // Needs SAVED_CODE. On success the store receives the body the client sent,
                    // not data from the response, so what it records is the requested change.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == CrispAPIUserProfileUpdateReason.SAVED_CODE) {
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
                        // A refused update, for example one with invalid fields, carries its
                        // reason in this error body.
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
     * Fetches the signed-in user's schedule through the authenticated service.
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
                    // Schedule data from a 2xx body carrying RESOLVED_CODE is handed to
                    // onUserScheduleResolved.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == CrispAPIScheduleGetReason.RESOLVED_CODE) {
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
     * Saves a schedule body built by the caller.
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
                    // Needs SAVED_CODE. Unlike updateUserProfile, success calls
                    // onUserScheduleUpdated with only the listener, so the store is not given the
                    // saved body.
                    if (serial != null && !serial.hasError() && serial.getReason().getCode() == CrispAPIScheduleUpdateReason.SAVED_CODE) {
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
                        // The parsed reason, or 0 when parsing yields nothing, becomes the update
                        // error.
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
    /**
     * Compared with response.code() in the token checks and in the paged listings below. Those
     * listings separate an exact 200 from the other 2xx codes instead of treating every 2xx the
     * same.
     */
    private static final int OK_HTTP_CODE = 200;

    /**
     * Cached plain service, built on first use by buildService. No method shown resets it.
     */
    private static CrispAPIService sService;
    /**
     * Cached authenticated service. It stays null until a header is stored and a call builds it,
     * and clearAuthenticatedService sets it back to null.
     */
    private static CrispAuthenticatedAPIService sAuthenticatedService;

    /*
     * This library is reponsible to communicate with Crisp API endpoints.
     * It uses Retrofit library to send requests. The responses are parsed using GSON library.
     */

    //**********************************************************************************************
    //******************************************** User Token **************************************
    //**********************************************************************************************

    public static void isTokenConfigured(@NonNull Context context, @NonNull CrispStore.UserTokenListener listener) {
        // Asks whether a user token is configured. The call is typed Void, so only the status code
        // matters and no reason is ever parsed from a body.
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            // As in the methods above, -3 means no authorization header was available to build the
            // service.
            CrispStore.getInstance().onUserTokenError(new CrispAPIUserTokenReason(-3), listener);
            return;
        }

        // With a Void response type Retrofit reads no body, so the outcome depends on the status
        // code alone.
        Call<Void> call = service.isTokenConfigured();

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull retrofit2.Response<Void> response) {
                // The switch reads the raw code instead of isSuccessful because a 404 is an
                // expected answer here and must become false, not an error. Example: 201 or 500
                // both fall to the default branch and report reason 0.
                switch (response.code()) {
                    case OK_HTTP_CODE:
                        // 200: Token is configured
                        CrispStore.getInstance().onUserTokenResolved(true, listener);
                        break;
                    case 404:
                        // 404: No token is configured
                        CrispStore.getInstance().onUserTokenResolved(false, listener);
                        break;
                    default:
                        // Unknown server error
                        CrispStore.getInstance().onUserTokenError(new CrispAPIUserTokenReason(0), listener);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                // This may be a network error (no network, no coverage, ...)
                CrispStore.getInstance().onUserTokenError(new CrispAPIUserTokenReason(0), listener);
            }
        });
    }

    /**
     * Requests a new user token. The generated data from a 2xx body with GENERATED_CODE goes to
     * onUserTokenGenerated. The check is written in negated form, with null, error flag or wrong
     * code meaning failure, which is equivalent to the positive form used in recover and login.
     */
    public static void generateToken(@NonNull Context context, @NonNull CrispStore.UserTokenGenerateListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            CrispStore.getInstance().onUserTokenGenerateError(new CrispAPIUserTokenGenerateReason(-3), listener);
            return;
        }

        Call<CrispAPIUserTokenGenerateResponse> call = service.generateToken();

        call.enqueue(new Callback<CrispAPIUserTokenGenerateResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIUserTokenGenerateResponse> call, @NonNull retrofit2.Response<CrispAPIUserTokenGenerateResponse> response) {
                if (response.isSuccessful()) {
                    // 200: user token generated successfully
                    CrispAPIUserTokenGenerateResponse tokenGenerateResponse = response.body();

                    // The null test comes before hasError and getReason, so an empty 2xx body
                    // reaches the error branch instead of throwing.
                    if (tokenGenerateResponse == null || tokenGenerateResponse.hasError() || tokenGenerateResponse.getReason().getCode() != CrispAPIUserTokenGenerateReason.GENERATED_CODE) {
                        CrispStore.getInstance().onUserTokenGenerateError(new CrispAPIUserTokenGenerateReason(0), listener);
                    } else {
                        // Only the data part of the response is forwarded. The reason has already
                        // served as the success check.
                        CrispStore.getInstance().onUserTokenGenerated(tokenGenerateResponse.getData(), listener);
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    // Extract error data from error body (if possible) so that it can be
                    // returned as the reason to the listener
                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onUserTokenGenerateError(new CrispAPIUserTokenGenerateReason(0), listener);
                        return;
                    }

                    try {
                        // Error bodies for token generation share the success response type, so
                        // the same getReason accessor gives the server's code.
                        CrispAPIUserTokenGenerateResponse tokenGenerateResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIUserTokenGenerateResponse.class);
                        CrispAPIUserTokenGenerateReason reason = new CrispAPIUserTokenGenerateReason(0);

                        if (tokenGenerateResponse != null) {
                            reason = tokenGenerateResponse.getReason();
                        }

                        CrispStore.getInstance().onUserTokenGenerateError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        // Something went wrong, default to unknown error
                        CrispStore.getInstance().onUserTokenGenerateError(new CrispAPIUserTokenGenerateReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIUserTokenGenerateResponse> call, @NonNull Throwable t) {
                // This may be a network error (no network, no coverage, ...)
                CrispStore.getInstance().onUserTokenGenerateError(new CrispAPIUserTokenGenerateReason(0), listener);
            }
        });
    }

    /**
     * Checks a token id and key pair against the server. Like isTokenConfigured it reads only the
     * status code of a Void call, so no reason from the server reaches the store.
     */
    public static void verifyToken(@NonNull Context context, @NonNull String tokenId, @NonNull String tokenKey, @NonNull CrispStore.UserTokenVerifyListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            CrispStore.getInstance().onUserTokenVerifyError(new CrispAPIUserTokenVerifyReason(-3), listener);
            return;
        }

        // Both strings are handed to the service unchanged. How they are placed in the request is
        // decided by the service interface.
        Call<Void> call = service.verifyToken(tokenId, tokenKey);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull retrofit2.Response<Void> response) {
                // Again the raw code is read. A 403 is an expected answer meaning the pair is
                // wrong, so it reaches onUserTokenVerified with false, and any other code, other
                // 2xx codes included, reports reason 0.
                switch (response.code()) {
                    case OK_HTTP_CODE:
                        // 200: Provided user token is valid
                        CrispStore.getInstance().onUserTokenVerified(true, listener);
                        break;
                    case 403:
                        // 403: Provided user token is invalid
                        CrispStore.getInstance().onUserTokenVerified(false, listener);
                        break;
                    default:
                        // Unknown error
                        CrispStore.getInstance().onUserTokenVerifyError(new CrispAPIUserTokenVerifyReason(0), listener);
                        break;
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                // This may be a network error (no network, no coverage, ...)
                CrispStore.getInstance().onUserTokenVerifyError(new CrispAPIUserTokenVerifyReason(0), listener);
            }
        });
    }

    /**
     * Configures the given token. The string is wrapped in a CrispAPIUserTokenConfigureBody before
     * it is sent.
     */
    public static void configureToken(@NonNull Context context, @NonNull String token, @NonNull CrispStore.UserTokenConfigureListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            CrispStore.getInstance().onUserTokenConfigureError(new CrispAPIUserTokenConfigureReason(-3), listener);
            return;
        }

        CrispAPIUserTokenConfigureBody body = new CrispAPIUserTokenConfigureBody(token);
        Call<CrispAPIUserTokenConfigureResponse> call = service.configureToken(body);

        call.enqueue(new Callback<CrispAPIUserTokenConfigureResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIUserTokenConfigureResponse> call, @NonNull retrofit2.Response<CrispAPIUserTokenConfigureResponse> response) {
                if (response.isSuccessful()) {
                    // 200: user token configured successfully
                    CrispAPIUserTokenConfigureResponse tokenConfigureResponse = response.body();

                    // Needs CONFIGURED_CODE. Success passes only the listener on, with no data.
                    if (tokenConfigureResponse == null || tokenConfigureResponse.hasError() || tokenConfigureResponse.getReason().getCode() != CrispAPIUserTokenConfigureReason.CONFIGURED_CODE) {
                        CrispStore.getInstance().onUserTokenConfigureError(new CrispAPIUserTokenConfigureReason(0), listener);
                    } else {
                        CrispStore.getInstance().onUserTokenConfigured(listener);
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onUserTokenConfigureError(new CrispAPIUserTokenConfigureReason(0), listener);
                        return;
                    }

                    try {
                        // A parsed refusal passes its reason through. An unreadable body falls to
                        // the catch with reason 0.
                        CrispAPIUserTokenConfigureResponse tokenConfigureResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIUserTokenConfigureResponse.class);
                        CrispAPIUserTokenConfigureReason reason = new CrispAPIUserTokenConfigureReason(0);

                        if (tokenConfigureResponse != null) {
                            reason = tokenConfigureResponse.getReason();
                        }

                        CrispStore.getInstance().onUserTokenConfigureError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        // Something went wrong, default to unknown error
                        CrispStore.getInstance().onUserTokenConfigureError(new CrispAPIUserTokenConfigureReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIUserTokenConfigureResponse> call, @NonNull Throwable t) {
                // This may be a network error (no network, no coverage, ...)
                CrispStore.getInstance().onUserTokenConfigureError(new CrispAPIUserTokenConfigureReason(0), listener);
            }
        });
    }

    /**
     * Counterpart of configureToken. The same token string goes into a
     * CrispAPIUserTokenUnconfigureBody, and success needs UNCONFIGURED_CODE.
     */
    public static void unconfigureToken(@NonNull Context context, @NonNull String token, @NonNull CrispStore.UserTokenUnconfigureListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            CrispStore.getInstance().onUserTokenUnconfigureError(new CrispAPIUserTokenUnconfigureReason(-3), listener);
            return;
        }

        CrispAPIUserTokenUnconfigureBody body = new CrispAPIUserTokenUnconfigureBody(token);
        Call<CrispAPIUserTokenUnconfigureResponse> call = service.unconfigureToken(body);

        call.enqueue(new Callback<CrispAPIUserTokenUnconfigureResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIUserTokenUnconfigureResponse> call, @NonNull retrofit2.Response<CrispAPIUserTokenUnconfigureResponse> response) {
                if (response.isSuccessful()) {
                    // 200: user token unconfigured successfully
                    CrispAPIUserTokenUnconfigureResponse tokenUnconfigureResponse = response.body();

                    // Any 2xx body that is null, flagged as an error, or missing UNCONFIGURED_CODE
                    // reports reason 0.
                    if (tokenUnconfigureResponse == null || tokenUnconfigureResponse.hasError() || tokenUnconfigureResponse.getReason().getCode() != CrispAPIUserTokenUnconfigureReason.UNCONFIGURED_CODE) {
                        CrispStore.getInstance().onUserTokenUnconfigureError(new CrispAPIUserTokenUnconfigureReason(0), listener);
                    } else {
                        CrispStore.getInstance().onUserTokenUnconfigured(listener);
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onUserTokenUnconfigureError(new CrispAPIUserTokenUnconfigureReason(0), listener);
                        return;
                    }

                    try {
                        // The parsed reason lets the listener see why the server refused to
                        // unconfigure.
                        CrispAPIUserTokenUnconfigureResponse tokenUnconfigureResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIUserTokenUnconfigureResponse.class);
                        CrispAPIUserTokenUnconfigureReason reason = new CrispAPIUserTokenUnconfigureReason(0);

                        if (tokenUnconfigureResponse != null) {
                            reason = tokenUnconfigureResponse.getReason();
                        }

                        CrispStore.getInstance().onUserTokenUnconfigureError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        // Something went wrong, default to unknown error
                        CrispStore.getInstance().onUserTokenUnconfigureError(new CrispAPIUserTokenUnconfigureReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIUserTokenUnconfigureResponse> call, @NonNull Throwable t) {
                // This may be a network error (no network, no coverage, ...)
                CrispStore.getInstance().onUserTokenUnconfigureError(new CrispAPIUserTokenUnconfigureReason(0), listener);
            }
        });
    }

    //**********************************************************************************************
    //******************************************* Availability *************************************
    //**********************************************************************************************

    public static void availability(@NonNull Context context, @NonNull CrispStore.AvailabilityListener listener) {
        // Reads the user's availability status. A 2xx body carrying RESOLVED_CODE hands its data
        // to onAvailabilityResolved.
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            CrispStore.getInstance().onAvailabilityError(new CrispAPIAvailabilityStatusReason(-3), listener);
            return;
        }

        Call<CrispAPIAvailabilityStatusResponse> call = service.availability();

        call.enqueue(new Callback<CrispAPIAvailabilityStatusResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIAvailabilityStatusResponse> call, @NonNull retrofit2.Response<CrispAPIAvailabilityStatusResponse> response) {
                if (response.isSuccessful()) {
                    // 200: availability got successfully
                    CrispAPIAvailabilityStatusResponse availabilityResponse = response.body();

                    // Same negated success test as the token calls. Any failing part reports
                    // reason 0 and drops the body.
                    if (availabilityResponse == null || availabilityResponse.hasError() || availabilityResponse.getReason().getCode() != CrispAPIAvailabilityStatusReason.RESOLVED_CODE) {
                        CrispStore.getInstance().onAvailabilityError(new CrispAPIAvailabilityStatusReason(0), listener);
                    } else {
                        CrispStore.getInstance().onAvailabilityResolved(availabilityResponse.getData(), listener);
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onAvailabilityError(new CrispAPIAvailabilityStatusReason(0), listener);
                        return;
                    }

                    try {
                        // Decoded as a CrispAPIAvailabilityStatusResponse so that its reason field
                        // can be forwarded.
                        CrispAPIAvailabilityStatusResponse availabilityResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIAvailabilityStatusResponse.class);
                        CrispAPIAvailabilityStatusReason reason = new CrispAPIAvailabilityStatusReason(0);

                        if (availabilityResponse != null) {
                            reason = availabilityResponse.getReason();
                        }

                        CrispStore.getInstance().onAvailabilityError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        // Something went wrong, default to unknown error
                        CrispStore.getInstance().onAvailabilityError(new CrispAPIAvailabilityStatusReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIAvailabilityStatusResponse> call, @NonNull Throwable t) {
                // This may be a network error (no network, no coverage, ...)
                CrispStore.getInstance().onAvailabilityError(new CrispAPIAvailabilityStatusReason(0), listener);
            }
        });
    }

    //**********************************************************************************************
    //********************************************** Websites **************************************
    //**********************************************************************************************

    public static void websites(@NonNull Context context, @NonNull CrispStore.WebsitesListener listener) {
        // Lists the websites the session can access. The store gets the data only when the reason
        // is LISTED_CODE.
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            CrispStore.getInstance().onWebsitesError(new CrispAPIWebsitesReason(-3), listener);
            return;
        }

        Call<CrispAPIWebsitesResponse> call = service.websites();

        call.enqueue(new Callback<CrispAPIWebsitesResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIWebsitesResponse> call, @NonNull retrofit2.Response<CrispAPIWebsitesResponse> response) {
                if (response.isSuccessful()) {
                    // 200: websites listed successfully
                    CrispAPIWebsitesResponse websitesResponse = response.body();

                    // A 2xx body with any other reason is treated as an error with reason 0, so
                    // partial or unexpected listings never reach the store.
                    if (websitesResponse == null || websitesResponse.hasError() || websitesResponse.getReason().getCode() != CrispAPIWebsitesReason.LISTED_CODE) {
                        CrispStore.getInstance().onWebsitesError(new CrispAPIWebsitesReason(0), listener);
                    } else {
                        CrispStore.getInstance().onWebsitesListed(websitesResponse.getData(), listener);
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onWebsitesError(new CrispAPIWebsitesReason(0), listener);
                        return;
                    }

                    try {
                        // The server's reason for refusing the listing is recovered here when the
                        // body parses.
                        CrispAPIWebsitesResponse websitesResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIWebsitesResponse.class);
                        CrispAPIWebsitesReason reason = new CrispAPIWebsitesReason(0);

                        if (websitesResponse != null) {
                            reason = websitesResponse.getReason();
                        }

                        CrispStore.getInstance().onWebsitesError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        // Something went wrong, default to unknown error
                        CrispStore.getInstance().onWebsitesError(new CrispAPIWebsitesReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIWebsitesResponse> call, @NonNull Throwable t) {
                // This may be a network error (no network, no coverage, ...)
                CrispStore.getInstance().onWebsitesError(new CrispAPIWebsitesReason(0), listener);
            }
        });
    }

    //**********************************************************************************************
    //******************************************* Plugins Subscription *****************************
    //**********************************************************************************************

    public static void getPluginsSubscription(@NonNull Context context, @NonNull String websiteId, @NonNull CrispStore.PluginsSubscriptionListener listener) {
        // Lists the plugin subscriptions of one website. websiteId is captured by the callback and
        // passed back with the data, so each result is filed under the website it was asked for
        // even when several requests overlap.
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            CrispStore.getInstance().onPluginsSubscriptionError(new CrispAPIPluginsSubscriptionReason(-3), listener);
            return;
        }

        Call<CrispAPIPluginsSubscriptionResponse> call = service.getPluginsSubscription(websiteId);

        call.enqueue(new Callback<CrispAPIPluginsSubscriptionResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIPluginsSubscriptionResponse> call, @NonNull retrofit2.Response<CrispAPIPluginsSubscriptionResponse> response) {
                if (response.isSuccessful()) {
                    // 200: plugins got successfully
                    CrispAPIPluginsSubscriptionResponse pluginsSubscriptionResponse = response.body();

                    // Needs LISTED_CODE. Any other 2xx outcome reports reason 0.
                    if (pluginsSubscriptionResponse == null || pluginsSubscriptionResponse.hasError() || pluginsSubscriptionResponse.getReason().getCode() != CrispAPIPluginsSubscriptionReason.LISTED_CODE) {
                        CrispStore.getInstance().onPluginsSubscriptionError(new CrispAPIPluginsSubscriptionReason(0), listener);
                    } else {
                        CrispStore.getInstance().onPluginsSubscriptionListed(websiteId, pluginsSubscriptionResponse.getData(), listener);
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onPluginsSubscriptionError(new CrispAPIPluginsSubscriptionReason(0), listener);
                        return;
                    }

                    try {
                        // When the error body cannot be decoded, the catch below reports reason 0
                        // instead.
                        CrispAPIPluginsSubscriptionResponse pluginsSubscriptionResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIPluginsSubscriptionResponse.class);
                        CrispAPIPluginsSubscriptionReason reason = new CrispAPIPluginsSubscriptionReason(0);

                        if (pluginsSubscriptionResponse != null) {
                            reason = pluginsSubscriptionResponse.getReason();
                        }

                        CrispStore.getInstance().onPluginsSubscriptionError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        // Something went wrong, default to unknown error
                        CrispStore.getInstance().onPluginsSubscriptionError(new CrispAPIPluginsSubscriptionReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIPluginsSubscriptionResponse> call, @NonNull Throwable t) {
                // This may be a network error (no network, no coverage, ...)
                CrispStore.getInstance().onPluginsSubscriptionError(new CrispAPIPluginsSubscriptionReason(0), listener);
            }
        });
    }

    //**********************************************************************************************
    //********************************************** Connect ***************************************
    //**********************************************************************************************

    public static void connectEndpoints(@NonNull Context context, @NonNull final CrispAPIWebsiteData website) {
        // Requests connection endpoints for a website. No listener is taken, so every outcome goes
        // straight to the store, and on success the whole website object, not only its id, is
        // passed back with the endpoint data.
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            // The -3 error is reported to the store without a listener, like every other outcome
            // of this method.
            CrispStore.getInstance().onConnectEndpointsError(new CrispAPIWebsiteConnectEndpointsReason(-3));
            return;
        }

        // Only the website id goes into the request. website must be non-null, because getId is
        // called before anything is sent.
        Call<CrispAPIWebsiteConnectEndpointsResponse> call = service.connectEndpoints(website.getId());

        call.enqueue(new Callback<CrispAPIWebsiteConnectEndpointsResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIWebsiteConnectEndpointsResponse> call, @NonNull retrofit2.Response<CrispAPIWebsiteConnectEndpointsResponse> response) {
                if (response.isSuccessful()) {
                    // 200: connect endpoints issued successfully
                    CrispAPIWebsiteConnectEndpointsResponse connectEndpointsResponse = response.body();

                    // Needs ISSUED_CODE in a 2xx body.
                    if (connectEndpointsResponse == null || connectEndpointsResponse.hasError() || connectEndpointsResponse.getReason().getCode() != CrispAPIWebsiteConnectEndpointsReason.ISSUED_CODE) {
                        CrispStore.getInstance().onConnectEndpointsError(new CrispAPIWebsiteConnectEndpointsReason(0));
                    } else {
                        CrispStore.getInstance().onConnectEndpointsIssued(website, connectEndpointsResponse.getData());
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onConnectEndpointsError(new CrispAPIWebsiteConnectEndpointsReason(0));
                        return;
                    }

                    try {
                        // Error bodies decode to the same response type, and their reason is
                        // passed to onConnectEndpointsError.
                        CrispAPIWebsiteConnectEndpointsResponse connectEndpointsResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIWebsiteConnectEndpointsResponse.class);
                        CrispAPIWebsiteConnectEndpointsReason reason = new CrispAPIWebsiteConnectEndpointsReason(0);

                        if (connectEndpointsResponse != null) {
                            reason = connectEndpointsResponse.getReason();
                        }

                        CrispStore.getInstance().onConnectEndpointsError(reason);
                    } catch (IOException | JsonSyntaxException e) {
                        // Something went wrong, default to unknown error
                        CrispStore.getInstance().onConnectEndpointsError(new CrispAPIWebsiteConnectEndpointsReason(0));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIWebsiteConnectEndpointsResponse> call, @NonNull Throwable t) {
                // This may be a network error (no network, no coverage, ...)
                CrispStore.getInstance().onConnectEndpointsError(new CrispAPIWebsiteConnectEndpointsReason(0));
            }
        });
    }

    public static void conversationsSuggestedData(
            Context context,
            String websiteID,
            int page,
            final CrispStore.ConversationsDataSuggestedListener listener
    ) {
        // Fetches one page of suggested data for a website's conversations. websiteID and page go
        // into the request.
        CrispAuthenticatedAPIService authenticatedAPIService = buildAuthenticatedService(context);
        if (authenticatedAPIService == null) {
            CrispStore.getInstance().onConversationsDataSuggestedError(new CrispAPIConversationsDataSuggestReason(-3), listener);
            return;
        }
        // The call is enqueued directly on the value returned by the service, without keeping a
        // local Call.
        authenticatedAPIService.conversationsSuggestedData(websiteID, page).enqueue(new Callback<CrispAPIConversationsDataSuggestResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationsDataSuggestResponse> call, @NonNull Response<CrispAPIConversationsDataSuggestResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationsDataSuggestResponse serialResponse = response.body();
                    // Fails with reason 0 unless the 2xx body is present, carries no error flag
                    // and has LISTED_CODE.
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != CrispAPIConversationsDataSuggestReason.LISTED_CODE)) {
                        CrispStore.getInstance().onConversationsDataSuggestedError(new CrispAPIConversationsDataSuggestReason(0), listener);
                    } else {
                        // The raw List cast is unchecked and converts nothing, so the elements
                        // reach the store as decoded. The flag is true only for status 200.
                        // Example: a 206 with LISTED_CODE passes false, while a 200 passes true.
                        // The shortcuts call names the same test isLastPage.
                        CrispStore.getInstance().onConversationsDataSuggestedListed(websiteID, (List) serialResponse.getData(), response.code() == HttpURLConnection.HTTP_OK, listener);
                    }
                } else {
                    ResponseBody responseBodyError = response.errorBody();
                    if (responseBodyError == null) {
                        CrispStore.getInstance().onConversationsDataSuggestedError(new CrispAPIConversationsDataSuggestReason(0), listener);
                        return;
                    }
                    try {
                        CrispAPIConversationsDataSuggestResponse serialErrorResponse = GsonUtils.get().fromJson(responseBodyError.string(), CrispAPIConversationsDataSuggestResponse.class);
                        // A single conditional stands in for the null check used earlier. Gson
                        // returning null still gives reason 0.
                        CrispAPIConversationsDataSuggestReason reason = serialErrorResponse != null ? serialErrorResponse.getReason() : new CrispAPIConversationsDataSuggestReason(0);
                        CrispStore.getInstance().onConversationsDataSuggestedError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onConversationsDataSuggestedError(new CrispAPIConversationsDataSuggestReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIConversationsDataSuggestResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onConversationsDataSuggestedError(new CrispAPIConversationsDataSuggestReason(0), listener);
            }
        });
    }

    public static void conversationsSuggestedSegments(
            Context context,
            String websiteID,
            int page,
            final CrispStore.ConversationsSuggestedSegmentsListener listener
    ) {
        // Same flow as conversationsSuggestedData, for suggested segments: one page per call, the
        // raw List cast, and the exact-200 flag passed to the store together with websiteID.
        CrispAuthenticatedAPIService authenticatedAPIService = buildAuthenticatedService(context);
        if (authenticatedAPIService == null) {
            CrispStore.getInstance().onConversationsSuggestedSegmentsError(new CrispAPIConversationsSuggestedSegmentsReason(-3), listener);
            return;
        }
        authenticatedAPIService.conversationsSuggestedSegments(websiteID, page).enqueue(new Callback<CrispAPIConversationsSuggestedSegmentsResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationsSuggestedSegmentsResponse> call, @NonNull Response<CrispAPIConversationsSuggestedSegmentsResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationsSuggestedSegmentsResponse serialResponse = response.body();
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != CrispAPIConversationsSuggestedSegmentsReason.LISTED_CODE)) {
                        CrispStore.getInstance().onConversationsSuggestedSegmentsError(new CrispAPIConversationsSuggestedSegmentsReason(0), listener);
                    } else {
                        // The store receives websiteID, the segment list, the flag that is true
                        // only for status 200, and the listener, in that order.
                        CrispStore.getInstance().onConversationsSuggestedSegmentsListed(websiteID, (List) serialResponse.getData(), response.code() == HttpURLConnection.HTTP_OK, listener);
                    }
                } else {
                    ResponseBody responseBodyError = response.errorBody();
                    if (responseBodyError == null) {
                        CrispStore.getInstance().onConversationsSuggestedSegmentsError(new CrispAPIConversationsSuggestedSegmentsReason(0), listener);
                        return;
                    }
                    try {
                        // The parsed reason, or 0 when Gson returns null, is sent to
                        // onConversationsSuggestedSegmentsError.
                        CrispAPIConversationsSuggestedSegmentsResponse serialErrorResponse = GsonUtils.get().fromJson(responseBodyError.string(), CrispAPIConversationsSuggestedSegmentsResponse.class);
                        CrispAPIConversationsSuggestedSegmentsReason reason = serialErrorResponse != null ? serialErrorResponse.getReason() : new CrispAPIConversationsSuggestedSegmentsReason(0);
                        CrispStore.getInstance().onConversationsSuggestedSegmentsError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onConversationsSuggestedSegmentsError(new CrispAPIConversationsSuggestedSegmentsReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIConversationsSuggestedSegmentsResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onConversationsSuggestedSegmentsError(new CrispAPIConversationsSuggestedSegmentsReason(0), listener);
            }
        });
    }

    /**
     * Lists one page of a website's conversations. The caller's filter choices are turned into a
     * map of query values sent along with the page number. The rules keep filters from clashing: a
     * text search wins over a generic filter, a generic filter turns off the common filter, and an
     * assigned operator wins over onlyUnassigned.
     */
    public static void conversations(
            Context context,
            String websiteID,
            CrispAPICommonFilterData.Filter commonFilter,
            CrispAPIOtherFilterData otherFilter,
            boolean onlyUnassigned,
            CrispAPIOperatorData assignedOperator,
            String fullTextSearchQuery,
            int page,
            final CrispStore.ConversationsListener listener
    ) {
        // Checked before the filter map is built, so with no session nothing else runs and the
        // listener gets -3.
        CrispAuthenticatedAPIService authenticatedAPIService = buildAuthenticatedService(context);
        if (authenticatedAPIService == null) {
            CrispStore.getInstance().onConversationsError(new CrispAPIConversationsReason(-3), listener);
            return;
        }
        // Only the keys added below are sent. An empty map lists conversations with no filter at
        // all.
        HashMap<String, String> filters = new HashMap<>();
        // Starts true, so the common filter applies unless the generic-filter branch turns it off.
        boolean commonFilterEnabled = true;
        // Filter: Full text search or generic filter
        if (fullTextSearchQuery != null) {
            // > Full text search is set
            filters.put("search_type", "text");
            // Example: query "refund" with commonFilter UNREAD gives search_type=text,
            // search_query=refund and filter_unread=1, because this branch leaves
            // commonFilterEnabled true. When a query is present, an otherFilter is not used at
            // all.
            filters.put("search_query", fullTextSearchQuery);
        } else if (otherFilter != null) {
            // > Generic filter (ex: segment-based) is set, common filter is not applied
            commonFilterEnabled = false;
            // Reached only when there is no text query. Example: an otherFilter with segment value
            // s and operator value o, plus commonFilter RESOLVED, gives search_type=filter,
            // search_query=s and search_operator=o, and no filter_resolved.
            filters.put("search_type", "filter");
            String filterSegment = otherFilter.getFilter();
            // The operator is sent as the string from getValue, not as the enum name.
            String filterOperator = otherFilter.getOperator().getValue();
            filters.put("search_query", filterSegment);
            filters.put("search_operator", filterOperator);
        }
        // Filter: Common filter
        if (commonFilter != null && commonFilterEnabled) {
            // > No generic filter is set and common filter is set
            switch (commonFilter) {
                // Each listed enum value sets one key to "1". MOST_RECENT sets order_date_updated,
                // an ordering key, rather than a filter. Any value not listed takes the empty
                // default arm and adds nothing.
                case UNRESOLVED -> filters.put("filter_not_resolved", "1");
                case UNREAD -> filters.put("filter_unread", "1");
                case MENTION -> filters.put("filter_mention", "1");
                case RESOLVED -> filters.put("filter_resolved", "1");
                case MOST_RECENT -> filters.put("order_date_updated", "1");
                default -> { }
            }
        }
        // Filter: Assigned operator or Only unassigned
        if (assignedOperator != null) {
            // > Assigned operator is set
            String operatorID = assignedOperator.getUserId();
            // Example: an assigned operator with user id u gives filter_assigned=u even when
            // onlyUnassigned is true. filter_unassigned=1 is sent only when no operator is given.
            filters.put("filter_assigned", operatorID);
        } else if (onlyUnassigned) {
            // > Only unassigned is set
            filters.put("filter_unassigned", "1");
        }
        // The filter map is passed as one argument, so the service sends whatever keys were
        // collected above.
        authenticatedAPIService.conversations(websiteID, page, filters).enqueue(new Callback<CrispAPIConversationsResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationsResponse> call, @NonNull Response<CrispAPIConversationsResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationsResponse serialResponse = response.body();
                    // Any 2xx body that is null, flagged as an error, or not LISTED_CODE is
                    // reported as reason 0.
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != CrispAPIConversationsReason.LISTED_CODE)) {
                        CrispStore.getInstance().onConversationsError(new CrispAPIConversationsReason(0), listener);
                    } else {
                        // The argument order differs from the suggested-data calls: the listener
                        // comes before the flag that is true only for status 200, and websiteID is
                        // not passed back.
                        CrispStore.getInstance().onConversationsListed((List) serialResponse.getData(), listener, response.code() == HttpURLConnection.HTTP_OK);
                    }
                } else {
                    ResponseBody responseBodyError = response.errorBody();
                    if (responseBodyError == null) {
                        CrispStore.getInstance().onConversationsError(new CrispAPIConversationsReason(0), listener);
                        return;
                    }
                    try {
                        // A refused listing, for example one with a filter the server rejects, has
                        // its reason recovered here.
                        CrispAPIConversationsResponse serialErrorResponse = GsonUtils.get().fromJson(responseBodyError.string(), CrispAPIConversationsResponse.class);
                        CrispAPIConversationsReason reason = serialErrorResponse != null ? serialErrorResponse.getReason() : new CrispAPIConversationsReason(0);
                        CrispStore.getInstance().onConversationsError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onConversationsError(new CrispAPIConversationsReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIConversationsResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onConversationsError(new CrispAPIConversationsReason(0), listener);
            }
        });
    }

    public static void createConversation(
            Context context,
            String websiteID,
            final CrispStore.ConversationCreateListener listener
    ) {
        // Creates a conversation in a website. It uses the one-argument conversation overload of
        // the service. On ADDED_CODE the session id from the returned data is handed to
        // onConversationCreated together with the websiteID.
        CrispAuthenticatedAPIService authenticatedAPIService = buildAuthenticatedService(context);
        if (authenticatedAPIService == null) {
            CrispStore.getInstance().onConversationCreateError(new CrispAPIConversationCreateReason(-3), listener);
            return;
        }
        authenticatedAPIService.conversation(websiteID).enqueue(new Callback<CrispAPIConversationCreateResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationCreateResponse> call, @NonNull Response<CrispAPIConversationCreateResponse> response) {
                // The body is read before the status check. For a non-2xx response Retrofit
                // returns null here, and the value is only used inside the success branch.
                CrispAPIConversationCreateResponse serialResponse = response.body();
                if (response.isSuccessful()) {
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != CrispAPIConversationCreateReason.ADDED_CODE)) {
                        CrispStore.getInstance().onConversationCreateError(new CrispAPIConversationCreateReason(0), listener);
                    } else {
                        // Only the new session id is taken from the returned data. The rest of the
                        // created conversation is not passed on.
                        CrispStore.getInstance().onConversationCreated(websiteID, serialResponse.getData().getSessionId(), listener);
                    }
                } else {
                    ResponseBody responseBodyError = response.errorBody();
                    if (responseBodyError == null) {
                        CrispStore.getInstance().onConversationCreateError(new CrispAPIConversationCreateReason(0), listener);
                        return;
                    }
                    try {
                        // Decoded from the error body, because serialResponse is always null when
                        // the status is not 2xx.
                        CrispAPIConversationCreateResponse serialErrorResponse = GsonUtils.get().fromJson(responseBodyError.string(), CrispAPIConversationCreateResponse.class);
                        CrispAPIConversationCreateReason reason = serialErrorResponse != null ? serialErrorResponse.getReason() : new CrispAPIConversationCreateReason(0);
                        CrispStore.getInstance().onConversationCreateError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onConversationCreateError(new CrispAPIConversationCreateReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIConversationCreateResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onConversationCreateError(new CrispAPIConversationCreateReason(0), listener);
            }
        });
    }

    public static void conversation(
            Context context,
            String websiteID,
            String sessionID,
            boolean restoreIfNotFound,
            final CrispStore.ConversationListener listener
    ) {
        // Resolves one conversation by website and session. restoreIfNotFound is not sent to the
        // server. It is carried only to the not-found case below, so what happens to a missing
        // conversation is decided by the store.
        CrispAuthenticatedAPIService authenticatedAPIService = buildAuthenticatedService(context);
        if (authenticatedAPIService == null) {
            CrispStore.getInstance().onConversationError(new CrispAPIConversationReason(-3), listener);
            return;
        }
        // Uses the two-argument conversation overload of the service. createConversation above
        // uses the one-argument overload.
        authenticatedAPIService.conversation(websiteID, sessionID).enqueue(new Callback<CrispAPIConversationResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationResponse> call, @NonNull Response<CrispAPIConversationResponse> response) {
                CrispAPIConversationResponse serialResponse = response.body();
                if (response.isSuccessful()) {
                    // Needs RESOLVED_CODE. The resolved data goes to onConversationResolved.
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != CrispAPIConversationReason.RESOLVED_CODE)) {
                        CrispStore.getInstance().onConversationError(new CrispAPIConversationReason(0), listener);
                    } else {
                        CrispStore.getInstance().onConversationResolved(serialResponse.getData(), listener);
                    }
                } else {
                    ResponseBody responseBodyError = response.errorBody();
                    if (responseBodyError == null) {
                        CrispStore.getInstance().onConversationError(new CrispAPIConversationReason(0), listener);
                        return;
                    }
                    try {
                        CrispAPIConversationResponse serialErrorResponse = GsonUtils.get().fromJson(responseBodyError.string(), CrispAPIConversationResponse.class);
                        CrispAPIConversationReason reason = serialErrorResponse != null ? serialErrorResponse.getReason() : new CrispAPIConversationReason(0);
                        // Special case: the requested conversation was not found, let the store handle it
                        if (serialErrorResponse != null && serialErrorResponse.hasError() && reason.getCode() == CrispAPIConversationReason.CONVERSATION_NOT_FOUND_CODE) {
                            CrispStore.getInstance().onConversationNotFoundError(websiteID, sessionID, restoreIfNotFound, listener);
                        } else {
                            CrispStore.getInstance().onConversationError(reason, listener);
                        }
                    } catch (IOException | JsonSyntaxException exception) {
                        // An unreadable error body cannot be recognised as not-found, so it
                        // becomes a plain error with reason 0.
                        CrispStore.getInstance().onConversationError(new CrispAPIConversationReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIConversationResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onConversationError(new CrispAPIConversationReason(0), listener);
            }
        });
    }

    public static void assignConversation(
            Context context,
            CrispAPIConversationData conversation,
            CrispAPIConversationAssignBody data,
            final CrispStore.ConversationAssignListener listener
    ) {
        // Assigns a conversation using the body the caller built. Website and session ids are read
        // from the conversation object.
        CrispAuthenticatedAPIService authenticatedAPIService = buildAuthenticatedService(context);
        if (authenticatedAPIService == null) {
            CrispStore.getInstance().onConversationAssignError(new CrispAPIConversationAssignReason(-3), listener);
            return;
        }
        authenticatedAPIService.assignConversation(conversation.getWebsiteId(), conversation.getSessionId(), data).enqueue(new Callback<CrispAPIConversationAssignResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationAssignResponse> call, @NonNull Response<CrispAPIConversationAssignResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationAssignResponse serialResponse = response.body();
                    // Needs ASSIGNED_CODE.
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != CrispAPIConversationAssignReason.ASSIGNED_CODE)) {
                        CrispStore.getInstance().onConversationAssignError(new CrispAPIConversationAssignReason(0), listener);
                    } else {
                        // The original conversation and the same body that was sent are handed to
                        // onConversationAssigned, so the store applies what the client asked for.
                        CrispStore.getInstance().onConversationAssigned(conversation, data, listener);
                    }
                } else {
                    ResponseBody responseBodyError = response.errorBody();
                    if (responseBodyError == null) {
                        CrispStore.getInstance().onConversationAssignError(new CrispAPIConversationAssignReason(0), listener);
                        return;
                    }
                    try {
                        // The server's reason for refusing the assignment is recovered when the
                        // body parses.
                        CrispAPIConversationAssignResponse serialErrorResponse = GsonUtils.get().fromJson(responseBodyError.string(), CrispAPIConversationAssignResponse.class);
                        CrispAPIConversationAssignReason reason = serialErrorResponse != null ? serialErrorResponse.getReason() : new CrispAPIConversationAssignReason(0);
                        CrispStore.getInstance().onConversationAssignError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onConversationAssignError(new CrispAPIConversationAssignReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIConversationAssignResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onConversationAssignError(new CrispAPIConversationAssignReason(0), listener);
            }
        });
    }

    public static void blockConversation(Context context, CrispAPIConversationData conversation, boolean blocked) {
        // Sets the blocked flag of a conversation. There is no listener, so results go only to the
        // store: on UPDATED_CODE it receives the conversation and the requested flag.
        CrispAuthenticatedAPIService authenticatedAPIService = buildAuthenticatedService(context);
        if (authenticatedAPIService == null) {
            CrispStore.getInstance().onConversationBlockError(new CrispAPIConversationBlockReason(-3));
            return;
        }
        // The boolean is wrapped in a CrispAPIConversationBlockBody. The same value is reported
        // back on success rather than being read from the response.
        CrispAPIConversationBlockBody body = new CrispAPIConversationBlockBody(blocked);
        authenticatedAPIService.blockConversation(conversation.getWebsiteId(), conversation.getSessionId(), body).enqueue(new Callback<CrispAPIConversationBlockResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationBlockResponse> call, @NonNull Response<CrispAPIConversationBlockResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationBlockResponse serialResponse = response.body();
                    // Any failing part of the 2xx check reports reason 0 through
                    // onConversationBlockError, which takes no listener.
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != CrispAPIConversationBlockReason.UPDATED_CODE)) {
                        CrispStore.getInstance().onConversationBlockError(new CrispAPIConversationBlockReason(0));
                    } else {
                        CrispStore.getInstance().onConversationBlockUpdated(conversation, blocked);
                    }
                } else {
                    ResponseBody responseBodyError = response.errorBody();
                    if (responseBodyError == null) {
                        CrispStore.getInstance().onConversationBlockError(new CrispAPIConversationBlockReason(0));
                        return;
                    }
                    try {
                        // Error reasons reach the store only, since this method has no listener to
                        // notify.
                        CrispAPIConversationBlockResponse serialErrorResponse = GsonUtils.get().fromJson(responseBodyError.string(), CrispAPIConversationBlockResponse.class);
                        CrispAPIConversationBlockReason reason = serialErrorResponse != null ? serialErrorResponse.getReason() : new CrispAPIConversationBlockReason(0);
                        CrispStore.getInstance().onConversationBlockError(reason);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onConversationBlockError(new CrispAPIConversationBlockReason(0));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIConversationBlockResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onConversationBlockError(new CrispAPIConversationBlockReason(0));
            }
        });
    }

    /*
     * REST API methods
     */

    public static void initiateConversation(
            final Context context,
            String websiteId,
            String sessionId,
            final CrispStore.ConversationListener listener
    ) {
        // Initiates a conversation by website and session ids. Errors go to
        // onConversationInitiateError with the listener: the parsed server reason when there is
        // one, 0 for a missing or unreadable body or a failed request, and -3 without a session.
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onConversationInitiateError(
                    new CrispAPIConversationInitiateReason(-3),
                    listener
            );
            return;
        }

        // Both ids go into the request as given. No body is sent.
        Call<CrispAPIConversationInitiateResponse> call =
                service.initiateConversation(websiteId, sessionId);

        call.enqueue(new Callback<CrispAPIConversationInitiateResponse>() {
            @Override
            public void onResponse(Call<CrispAPIConversationInitiateResponse> call, Response<CrispAPIConversationInitiateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationInitiateResponse initiateResponse = response.body();
                    // A 2xx body is accepted only with INITIATED_CODE and no error flag. Otherwise
                    // reason 0 is reported.
                    if (initiateResponse == null ||
                            initiateResponse.hasError() ||
                            initiateResponse.getReason().getCode() != CrispAPIConversationInitiateReason.INITIATED_CODE) {
                        CrispStore.getInstance().onConversationInitiateError(
                                new CrispAPIConversationInitiateReason(0),
                                listener
                        );
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onConversationInitiateError(
                                new CrispAPIConversationInitiateReason(0),
                                listener
                        );
                        return;
                    }
                    // The text is read into a local before parsing. The read and the parse can
                    // each fail, and both failures share the catch below.
                    final String bodyString;
                    try {
                        bodyString = errorBody.string();
                        final CrispAPIConversationInitiateResponse initiateResponse;
                        initiateResponse = GsonUtils.get().fromJson(bodyString, CrispAPIConversationInitiateResponse.class);

                        // Gson returning null keeps reason 0, as in the other methods.
                        CrispAPIConversationInitiateReason reason = initiateResponse != null ?
                                initiateResponse.getReason() :
                                new CrispAPIConversationInitiateReason(0);

                        CrispStore.getInstance().onConversationInitiateError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onConversationInitiateError(
                                new CrispAPIConversationInitiateReason(0),
                                listener
                        );
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIConversationInitiateResponse> call, Throwable t) {
                CrispStore.getInstance().onConversationInitiateError(
                        new CrispAPIConversationInitiateReason(0),
                        listener
                );
            }
        });
    }

    public static void updateConversationMeta(
            final Context context,
            String websiteId,
            String sessionId,
            final CrispAPIConversationMetaUpdateBody metaUpdateBody,
            final CrispStore.ConversationMetaUpdateListener listener
    ) {
        // Overload for callers that have only ids. It passes null conversation data, which makes
        // the success path call the listener-only variant of onConversationMetaUpdated.
        updateConversationMeta(
                context, websiteId, sessionId, null, metaUpdateBody, listener
        );
    }

    public static void updateConversationMeta(
            final Context context,
            final CrispAPIConversationData conversationData,
            final CrispAPIConversationMetaUpdateBody metaUpdateBody,
            final CrispStore.ConversationMetaUpdateListener listener
    ) {
        // Overload for callers that hold the conversation. The ids are taken from it and the
        // object is passed on, so success reports it together with the meta body that was sent.
        updateConversationMeta(
                context, conversationData.getWebsiteId(), conversationData.getSessionId(), conversationData, metaUpdateBody, listener
        );
    }

    /**
     * Shared implementation behind both overloads. websiteId and sessionId alone address the
     * request. conversationData may be null and only decides which success callback runs.
     */
    private static void updateConversationMeta(
            final Context context,
            String websiteId,
            String sessionId,
            final CrispAPIConversationData conversationData,
            final CrispAPIConversationMetaUpdateBody metaUpdateBody,
            final CrispStore.ConversationMetaUpdateListener listener
    ) {
        // Both public overloads end up here, so their -3 handling is identical.
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onConversationMetaUpdateError(
                    new CrispAPIConversationMetaUpdateReason(-3),
                    listener
            );
            return;
        }

        // The caller's meta body is sent unchanged.
        Call<CrispAPIConversationMetaUpdateResponse> call =
                service.updateConversationMeta(websiteId, sessionId, metaUpdateBody);

        call.enqueue(new Callback<CrispAPIConversationMetaUpdateResponse>() {
            @Override
            public void onResponse(Call<CrispAPIConversationMetaUpdateResponse> call, Response<CrispAPIConversationMetaUpdateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationMetaUpdateResponse updateResponse = response.body();
                    // Needs UPDATED_CODE. Anything else in a 2xx body reports reason 0.
                    if (updateResponse == null ||
                            updateResponse.hasError() ||
                            updateResponse.getReason().getCode() != CrispAPIConversationMetaUpdateReason.UPDATED_CODE) {
                        CrispStore.getInstance().onConversationMetaUpdateError(
                                new CrispAPIConversationMetaUpdateReason(0),
                                listener
                        );
                    } else {
                        // Example: called through the ids-only overload, conversationData is null,
                        // so a successful update reaches onConversationMetaUpdated(listener) and
                        // the store receives neither the conversation nor the body.
                        if (conversationData != null) {
                            CrispStore.getInstance().onConversationMetaUpdated(conversationData, metaUpdateBody, listener);
                        } else {
                            CrispStore.getInstance().onConversationMetaUpdated(listener);
                        }
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onConversationMetaUpdateError(
                                new CrispAPIConversationMetaUpdateReason(0),
                                listener
                        );
                        return;
                    }
                    final String bodyString;
                    try {
                        bodyString = errorBody.string();
                        final CrispAPIConversationMetaUpdateResponse metaUpdateResponse;
                        // Decoded as CrispAPIConversationMetaUpdateResponse so the server's
                        // refusal reason can be forwarded.
                        metaUpdateResponse = GsonUtils.get().fromJson(bodyString, CrispAPIConversationMetaUpdateResponse.class);

                        CrispAPIConversationMetaUpdateReason reason = metaUpdateResponse != null ?
                                metaUpdateResponse.getReason() :
                                new CrispAPIConversationMetaUpdateReason(0);

                        CrispStore.getInstance().onConversationMetaUpdateError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onConversationMetaUpdateError(
                                new CrispAPIConversationMetaUpdateReason(0),
                                listener
                        );
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIConversationMetaUpdateResponse> call, Throwable t) {
                CrispStore.getInstance().onConversationMetaUpdateError(
                        new CrispAPIConversationMetaUpdateReason(0),
                        listener
                );
            }
        });
    }

    public static void saveConversationParticipants(
            final Context context,
            final CrispAPIConversationData conversationData,
            final List<CrispAPIConversationParticipant> participants,
            final CrispStore.ConversationParticipantsSetListener listener
    ) {
        // Replaces the participants of a conversation with the given list.
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onConversationParticipantsSetError(
                    new CrispAPIConversationParticipantsSetReason(-3),
                    listener
            );
            return;
        }

        // The list is wrapped in a CrispAPIConversationParticipantsSetBody. The same list object
        // is handed back to the store on success.
        CrispAPIConversationParticipantsSetBody participantsSetBody = new CrispAPIConversationParticipantsSetBody(participants);
        Call<CrispAPIConversationParticipantsSetResponse> call =
                service.saveConversationParticipants(
                        conversationData.getWebsiteId(),
                        conversationData.getSessionId(),
                        participantsSetBody
                );

        call.enqueue(new Callback<CrispAPIConversationParticipantsSetResponse>() {
            @Override
            public void onResponse(Call<CrispAPIConversationParticipantsSetResponse> call, Response<CrispAPIConversationParticipantsSetResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationParticipantsSetResponse setResponse = response.body();
                    // Needs SAVED_CODE.
                    if (setResponse == null ||
                            setResponse.hasError() ||
                            setResponse.getReason().getCode() != CrispAPIConversationParticipantsSetReason.SAVED_CODE) {
                        CrispStore.getInstance().onConversationParticipantsSetError(
                                new CrispAPIConversationParticipantsSetReason(0),
                                listener
                        );
                    } else {
                        // The conversation and the list that was sent, not data from the server,
                        // reach onConversationParticipantsSet.
                        CrispStore.getInstance().onConversationParticipantsSet(conversationData, participants, listener);
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onConversationParticipantsSetError(
                                new CrispAPIConversationParticipantsSetReason(0),
                                listener
                        );
                        return;
                    }
                    final String bodyString;
                    try {
                        bodyString = errorBody.string();
                        final CrispAPIConversationParticipantsSetResponse initiateResponse;
                        // Decoded as the participants response type, so its reason is read with
                        // the same accessor as on success.
                        initiateResponse = GsonUtils.get().fromJson(bodyString, CrispAPIConversationParticipantsSetResponse.class);

                        CrispAPIConversationParticipantsSetReason reason = initiateResponse != null ?
                                initiateResponse.getReason() :
                                new CrispAPIConversationParticipantsSetReason(0);

                        CrispStore.getInstance().onConversationParticipantsSetError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onConversationParticipantsSetError(
                                new CrispAPIConversationParticipantsSetReason(0),
                                listener
                        );
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIConversationParticipantsSetResponse> call, Throwable t) {
                CrispStore.getInstance().onConversationParticipantsSetError(
                        new CrispAPIConversationParticipantsSetReason(0),
                        listener
                );
            }
        });
    }

    /**
     * Sets a conversation's state to a value of the State enum.
     */
    public static void updateConversationState(
            final Context context,
            final CrispAPIConversationData conversationData,
            final CrispAPIConversationData.State conversationState,
            final CrispStore.ConversationStateUpdateListener listener
    ) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onConversationStateUpdateError(
                    new CrispAPIConversationStateUpdateReason(-3),
                    listener
            );
            return;
        }

        // The requested state is wrapped in a CrispAPIConversationStateUpdateBody.
        CrispAPIConversationStateUpdateBody stateUpdateBody = new CrispAPIConversationStateUpdateBody(conversationState);
        Call<CrispAPIConversationStateUpdateResponse> call =
                service.updateConversationState(
                        conversationData.getWebsiteId(),
                        conversationData.getSessionId(),
                        stateUpdateBody
                );

        call.enqueue(new Callback<CrispAPIConversationStateUpdateResponse>() {
            @Override
            public void onResponse(Call<CrispAPIConversationStateUpdateResponse> call, Response<CrispAPIConversationStateUpdateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationStateUpdateResponse stateUpdateResponse = response.body();
                    // Needs UPDATED_CODE in a 2xx body.
                    if (stateUpdateResponse == null ||
                            stateUpdateResponse.hasError() ||
                            stateUpdateResponse.getReason().getCode() != CrispAPIConversationStateUpdateReason.UPDATED_CODE) {
                        CrispStore.getInstance().onConversationStateUpdateError(
                                new CrispAPIConversationStateUpdateReason(0),
                                listener
                        );
                    } else {
                        // The store receives the state the client requested, not a value read from
                        // the response.
                        CrispStore.getInstance().onConversationStateUpdated(conversationData, conversationState, listener);
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onConversationStateUpdateError(
                                new CrispAPIConversationStateUpdateReason(0),
                                listener
                        );
                        return;
                    }
                    final String bodyString;
                    try {
                        bodyString = errorBody.string();
                        final CrispAPIConversationStateUpdateResponse stateUpdateResponse;
                        // The server's reason for rejecting the change is recovered here when the
                        // body parses.
                        stateUpdateResponse = GsonUtils.get().fromJson(bodyString, CrispAPIConversationStateUpdateResponse.class);

                        CrispAPIConversationStateUpdateReason reason = stateUpdateResponse != null ?
                                stateUpdateResponse.getReason() :
                                new CrispAPIConversationStateUpdateReason(0);

                        CrispStore.getInstance().onConversationStateUpdateError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onConversationStateUpdateError(
                                new CrispAPIConversationStateUpdateReason(0),
                                listener
                        );
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIConversationStateUpdateResponse> call, Throwable t) {
                CrispStore.getInstance().onConversationStateUpdateError(
                        new CrispAPIConversationStateUpdateReason(0),
                        listener
                );
            }
        });
    }

    /**
     * Asks the server to email a transcript of a conversation, using the request body the caller
     * built.
     */
    public static void requestEmailTranscript(
            final Context context,
            final CrispAPIConversationData conversationData,
            final CrispAPIConversationEmailTranscriptRequestBody emailTranscriptRequestBody,
            final CrispStore.ConversationEmailTranscriptRequestListener listener
    ) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onConversationEmailTranscriptError(
                    new CrispAPIConversationEmailTranscriptRequestReason(-3),
                    listener
            );
            return;
        }

        // Website and session ids come from the conversation data. The caller's body is sent
        // unchanged.
        Call<CrispAPIConversationEmailTranscriptRequestResponse> call =
                service.requestEmailTranscript(
                        conversationData.getWebsiteId(),
                        conversationData.getSessionId(),
                        emailTranscriptRequestBody
                );

        call.enqueue(new Callback<CrispAPIConversationEmailTranscriptRequestResponse>() {
            @Override
            public void onResponse(Call<CrispAPIConversationEmailTranscriptRequestResponse> call,
                                   Response<CrispAPIConversationEmailTranscriptRequestResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationEmailTranscriptRequestResponse emailTranscriptRequestResponse = response.body();
                    // Needs REQUESTED_CODE.
                    if (emailTranscriptRequestResponse == null ||
                            emailTranscriptRequestResponse.hasError() ||
                            emailTranscriptRequestResponse.getReason().getCode() != CrispAPIConversationEmailTranscriptRequestReason.REQUESTED_CODE) {
                        CrispStore.getInstance().onConversationEmailTranscriptError(
                                new CrispAPIConversationEmailTranscriptRequestReason(0),
                                listener
                        );
                    } else {
                        // Success hands back only the conversation and the listener.
                        CrispStore.getInstance().onConversationEmailTranscriptRequested(conversationData, listener);
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onConversationEmailTranscriptError(
                                new CrispAPIConversationEmailTranscriptRequestReason(0),
                                listener
                        );
                        return;
                    }
                    final String bodyString;
                    try {
                        bodyString = errorBody.string();
                        final CrispAPIConversationEmailTranscriptRequestResponse emailTranscriptRequestResponse;
                        // The parsed reason goes to onConversationEmailTranscriptError.
                        emailTranscriptRequestResponse = GsonUtils.get().fromJson(bodyString, CrispAPIConversationEmailTranscriptRequestResponse.class);

                        CrispAPIConversationEmailTranscriptRequestReason reason = emailTranscriptRequestResponse != null ?
                                emailTranscriptRequestResponse.getReason() :
                                new CrispAPIConversationEmailTranscriptRequestReason(0);

                        CrispStore.getInstance().onConversationEmailTranscriptError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onConversationEmailTranscriptError(
                                new CrispAPIConversationEmailTranscriptRequestReason(0),
                                listener
                        );
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIConversationEmailTranscriptRequestResponse> call, Throwable t) {
                CrispStore.getInstance().onConversationEmailTranscriptError(
                        new CrispAPIConversationEmailTranscriptRequestReason(0),
                        listener
                );
            }
        });
    }

    /**
     * Updates the open state of a conversation from ids and a boolean. There is no listener, so
     * failures reach the store through onConversationStateOpenUpdateError alone.
     */
    public static void updateConversationStateOpen(
            final Context context,
            final String websiteId,
            final String sessionId,
            final boolean open
    ) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onConversationStateOpenUpdateError(
                    new CrispAPIConversationStateOpenUpdateReason(-3)
            );
            return;
        }

        // The boolean is wrapped in a CrispAPIConversationStateOpenUpdateBody.
        CrispAPIConversationStateOpenUpdateBody openStateUpdateBody = new CrispAPIConversationStateOpenUpdateBody(open);
        Call<CrispAPIConversationStateOpenUpdateResponse> call =
                service.updateConversationOpenState(
                        websiteId,
                        sessionId,
                        openStateUpdateBody
                );

        call.enqueue(new Callback<CrispAPIConversationStateOpenUpdateResponse>() {
            @Override
            public void onResponse(Call<CrispAPIConversationStateOpenUpdateResponse> call, Response<CrispAPIConversationStateOpenUpdateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationStateOpenUpdateResponse stateUpdateResponse = response.body();
                    // Any failing part of the 2xx check reports reason 0 without a listener.
                    if (stateUpdateResponse == null ||
                            stateUpdateResponse.hasError() ||
                            stateUpdateResponse.getReason().getCode() != CrispAPIConversationStateOpenUpdateReason.UPDATED_CODE) {
                        CrispStore.getInstance().onConversationStateOpenUpdateError(
                                new CrispAPIConversationStateOpenUpdateReason(0)
                        );
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onConversationStateOpenUpdateError(
                                new CrispAPIConversationStateOpenUpdateReason(0)
                        );
                        return;
                    }
                    final String bodyString;
                    try {
                        bodyString = errorBody.string();
                        final CrispAPIConversationStateOpenUpdateResponse stateUpdateResponse;
                        // The parsed reason goes to the store, and 0 when Gson returns null.
                        stateUpdateResponse = GsonUtils.get().fromJson(bodyString, CrispAPIConversationStateOpenUpdateResponse.class);

                        CrispAPIConversationStateOpenUpdateReason reason = stateUpdateResponse != null ?
                                stateUpdateResponse.getReason() :
                                new CrispAPIConversationStateOpenUpdateReason(0);

                        CrispStore.getInstance().onConversationStateOpenUpdateError(reason);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onConversationStateOpenUpdateError(
                                new CrispAPIConversationStateOpenUpdateReason(0)
                        );
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIConversationStateOpenUpdateResponse> call, Throwable t) {
                CrispStore.getInstance().onConversationStateOpenUpdateError(
                        new CrispAPIConversationStateOpenUpdateReason(0)
                );
            }
        });
    }

    /**
     * Marks one conversation as read.
     */
    public static void markConversationAsRead(
            final Context context,
            final String websiteID,
            final String sessionID,
            final CrispStore.ConversationReadListener listener
    ) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onConversationReadError(
                    new CrispAPIConversationReadUpdateReason(-3),
                    listener
            );
            return;
        }

        // The read-update body is built with no arguments, so every caller sends the same body.
        CrispAPIConversationReadUpdateBody readUpdateBody = new CrispAPIConversationReadUpdateBody();
        Call<CrispAPIConversationReadUpdateResponse> call =
                service.markConversationAsRead(websiteID, sessionID, readUpdateBody);

        call.enqueue(new Callback<CrispAPIConversationReadUpdateResponse>() {
            @Override
            public void onResponse(Call<CrispAPIConversationReadUpdateResponse> call, Response<CrispAPIConversationReadUpdateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationReadUpdateResponse readUpdateResponse = response.body();
                    // Needs READ_CODE.
                    if (readUpdateResponse == null ||
                            readUpdateResponse.hasError() ||
                            readUpdateResponse.getReason().getCode() != CrispAPIConversationReadUpdateReason.READ_CODE) {
                        CrispStore.getInstance().onConversationReadError(
                                new CrispAPIConversationReadUpdateReason(0),
                                listener
                        );
                    } else {
                        // Both ids, not a conversation object, are handed back on success.
                        CrispStore.getInstance().onConversationRead(websiteID, sessionID, listener);
                    }
                } else {
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onConversationReadError(
                                new CrispAPIConversationReadUpdateReason(0),
                                listener
                        );
                        return;
                    }
                    final String bodyString;
                    try {
                        bodyString = errorBody.string();
                        final CrispAPIConversationReadUpdateResponse readUpdateResponse;
                        // When the server refuses, its reason is recovered from the error body.
                        readUpdateResponse = GsonUtils.get().fromJson(bodyString, CrispAPIConversationReadUpdateResponse.class);

                        CrispAPIConversationReadUpdateReason reason = readUpdateResponse != null ?
                                readUpdateResponse.getReason() :
                                new CrispAPIConversationReadUpdateReason(0);

                        CrispStore.getInstance().onConversationReadError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onConversationReadError(
                                new CrispAPIConversationReadUpdateReason(0),
                                listener
                        );
                    }
                }
            }

            @Override
            public void onFailure(Call<CrispAPIConversationReadUpdateResponse> call, Throwable t) {
                CrispStore.getInstance().onConversationReadError(
                        new CrispAPIConversationReadUpdateReason(0),
                        listener
                );
            }
        });
    }

    /*
     * REST request methods for conversations, messages and operators. Each method builds an
     * authenticated service, enqueues a call and forwards the outcome to CrispStore.
     */

    /* Public API */

    public static void deleteConversation(@NonNull Context context, @NonNull CrispAPIConversationData conversation) {
        // Deletes a conversation. No listener is taken, so only the store hears the outcome:
        // onConversationRemoved with the conversation, or onConversationRemoveError.
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            // The -3 error goes to the store alone, since there is no listener.
            CrispStore.getInstance().onConversationRemoveError(new CrispAPIConversationDeleteReason(-3));

            return;
        }

        // Only the website and session ids from the conversation are sent.
        Call<CrispAPIConversationDeleteResponse> call = service.deleteConversation(conversation.getWebsiteId(), conversation.getSessionId());

        call.enqueue(new Callback<CrispAPIConversationDeleteResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationDeleteResponse> call, @NonNull Response<CrispAPIConversationDeleteResponse> response) {
                if(response.isSuccessful()) {
                    CrispAPIConversationDeleteResponse proxyResponse = response.body();

                    // Written in positive form: success needs a body, no error flag, and
                    // DELETED_CODE. Anything else reports reason 0.
                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == CrispAPIConversationDeleteReason.DELETED_CODE) {
                        CrispStore.getInstance().onConversationRemoved(conversation);
                    } else {
                        CrispStore.getInstance().onConversationRemoveError(new CrispAPIConversationDeleteReason(0));
                    }
                } else {
                    ResponseBody body = response.errorBody();

                    if(body == null) {
                        CrispStore.getInstance().onConversationRemoveError(new CrispAPIConversationDeleteReason(0));

                        return;
                    }

                    try {
                        // The error body is decoded as CrispAPIConversationDeleteResponse so its
                        // reason can be forwarded.
                        CrispAPIConversationDeleteResponse proxyErrorResponse = GsonUtils.get().fromJson(body.string(), CrispAPIConversationDeleteResponse.class);

                        CrispAPIConversationDeleteReason reason;

                        if(proxyErrorResponse != null) {
                            reason = proxyErrorResponse.getReason();
                        } else {
                            reason = new CrispAPIConversationDeleteReason(0);
                        }

                        CrispStore.getInstance().onConversationRemoveError(reason);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onConversationRemoveError(new CrispAPIConversationDeleteReason(0));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIConversationDeleteResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onConversationRemoveError(new CrispAPIConversationDeleteReason(0));
            }
        });
    }

    /**
     * Requests a purge of a conversation. Success needs REQUESTED_CODE and reports only the
     * listener.
     */
    public static void requestPurgeConversation(@NonNull Context context, CrispAPIConversationData conversation, CrispStore.ConversationRequestPurgeListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            CrispStore.getInstance().onConversationPurgeRequestError(new CrispAPIConversationPurgeRequestReason(-3), listener);

            return;
        }

        // Only ids are sent. No body accompanies the purge request.
        Call<CrispAPIConversationPurgeRequestResponse> call = service.requestPurgeConversation(conversation.getWebsiteId(), conversation.getSessionId());

        call.enqueue(new Callback<CrispAPIConversationPurgeRequestResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationPurgeRequestResponse> call, @NonNull Response<CrispAPIConversationPurgeRequestResponse> response) {
                if(response.isSuccessful()) {
                    CrispAPIConversationPurgeRequestResponse proxyResponse = response.body();

                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == CrispAPIConversationPurgeRequestReason.REQUESTED_CODE) {
                        CrispStore.getInstance().onConversationPurgeRequested(listener);
                    } else {
                        CrispStore.getInstance().onConversationPurgeRequestError(new CrispAPIConversationPurgeRequestReason(0), listener);
                    }
                } else {
                    ResponseBody body = response.errorBody();

                    if(body == null) {
                        CrispStore.getInstance().onConversationPurgeRequestError(new CrispAPIConversationPurgeRequestReason(0), listener);

                        return;
                    }

                    try {
                        // A parsed refusal is forwarded with the server's reason.
                        CrispAPIConversationPurgeRequestResponse proxyErrorResponse = GsonUtils.get().fromJson(body.string(), CrispAPIConversationPurgeRequestResponse.class);

                        CrispAPIConversationPurgeRequestReason reason;

                        if(proxyErrorResponse != null) {
                            reason = proxyErrorResponse.getReason();
                        } else {
                            reason = new CrispAPIConversationPurgeRequestReason(0);
                        }

                        CrispStore.getInstance().onConversationPurgeRequestError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onConversationPurgeRequestError(new CrispAPIConversationPurgeRequestReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIConversationPurgeRequestResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onConversationPurgeRequestError(new CrispAPIConversationPurgeRequestReason(0), listener);
            }
        });
    }

    /**
     * Lists messages of a conversation. timestampBefore is a boxed Long, so null can be passed
     * straight through to the service.
     */
    public static void messages(@NonNull Context context, @NonNull CrispAPIConversationData conversation, Long timestampBefore, @NonNull CrispStore.MessagesListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            // The -3 error is reported with the listener before any request is made.
            CrispStore.getInstance().onMessagesError(new CrispAPIMessagesReason(-3), listener);

            return;
        }

        // Both ids come from the conversation. timestampBefore is passed through unchanged.
        Call<CrispAPIMessagesResponse> call = service.messages(conversation.getWebsiteId(), conversation.getSessionId(), timestampBefore);

        call.enqueue(new Callback<CrispAPIMessagesResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIMessagesResponse> call, @NonNull Response<CrispAPIMessagesResponse> response) {
                if(response.isSuccessful()) {
                    CrispAPIMessagesResponse proxyResponse = response.body();

                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == CrispAPIMessagesReason.LISTED_CODE) {
                        // On LISTED_CODE the data goes through ListUtils.removeNulls before it
                        // reaches the store, together with the conversation, the listener, and the
                        // flag that is true only for status 200.
                        CrispStore.getInstance().onMessagesListed(conversation, ListUtils.removeNulls(proxyResponse.getData()), listener, response.code() == HttpURLConnection.HTTP_OK);
                    } else {
                        CrispStore.getInstance().onMessagesError(new CrispAPIMessagesReason(0), listener);
                    }
                } else {
                    ResponseBody body = response.errorBody();

                    if(body == null) {
                        CrispStore.getInstance().onMessagesError(new CrispAPIMessagesReason(0), listener);

                        return;
                    }

                    try {
                        // Decoded from the error body to recover the server's reason.
                        CrispAPIMessagesResponse proxyErrorResponse = GsonUtils.get().fromJson(body.string(), CrispAPIMessagesResponse.class);

                        CrispAPIMessagesReason reason;

                        if(proxyErrorResponse != null) {
                            reason = proxyErrorResponse.getReason();
                        } else {
                            reason = new CrispAPIMessagesReason(0);
                        }

                        CrispStore.getInstance().onMessagesError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onMessagesError(new CrispAPIMessagesReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIMessagesResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onMessagesError(new CrispAPIMessagesReason(0), listener);
            }
        });
    }

    /**
     * Sends a message. Ids come from the message and the body from
     * CrispAPIMessageSendBody.fromMessage. The message object goes with every outcome, including
     * -3, so the store can match each result to its message.
     */
    public static void sendMessage(@NonNull Context context, @NonNull CrispAPIMessageData message, @NonNull CrispStore.MessageSendListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            // Even without a session, the store is told which message failed.
            CrispStore.getInstance().onMessageSentError(message, new CrispAPIMessageSendReason(-3), listener);

            return;
        }

        Call<CrispAPIMessageSendResponse> call = service.sendMessage(message.getWebsiteId(), message.getSessionId(), CrispAPIMessageSendBody.fromMessage(message));

        call.enqueue(new Callback<CrispAPIMessageSendResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIMessageSendResponse> call, @NonNull Response<CrispAPIMessageSendResponse> response) {
                // Success here means exactly 202, HTTP_ACCEPTED, not any 2xx. Example: a 200 takes
                // the else branch, and since Retrofit gives no error body for a 2xx code, the
                // store gets reason 0.
                if(response.code() == HttpURLConnection.HTTP_ACCEPTED) {
                    CrispAPIMessageSendResponse proxyResponse = response.body();

                    // Needs DISPATCHED_CODE in the 202 body.
                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == CrispAPIMessageSendReason.DISPATCHED_CODE) {
                        // The response data is passed along with the original message.
                        CrispStore.getInstance().onMessageSent(message, proxyResponse.getData(), listener);
                    } else {
                        CrispStore.getInstance().onMessageSentError(message, new CrispAPIMessageSendReason(0), listener);
                    }
                } else {
                    ResponseBody body = response.errorBody();

                    if(body == null) {
                        CrispStore.getInstance().onMessageSentError(message, new CrispAPIMessageSendReason(0), listener);

                        return;
                    }

                    try {
                        // For a non-2xx code the error body is parsed as in the other methods, and
                        // its reason is reported with the message.
                        CrispAPIMessageSendResponse proxyErrorResponse = GsonUtils.get().fromJson(body.string(), CrispAPIMessageSendResponse.class);

                        CrispAPIMessageSendReason reason;

                        if(proxyErrorResponse != null) {
                            reason = proxyErrorResponse.getReason();
                        } else {
                            reason = new CrispAPIMessageSendReason(0);
                        }

                        CrispStore.getInstance().onMessageSentError(message, reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onMessageSentError(message, new CrispAPIMessageSendReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIMessageSendResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onMessageSentError(message, new CrispAPIMessageSendReason(0), listener);
            }
        });
    }

    /**
     * Edits a message addressed by website, session and fingerprint, with a body from
     * CrispAPIMessageUpdateBody.fromMessage. Like sendMessage it requires status 202 and
     * DISPATCHED_CODE, and the store receives the same message object on every outcome.
     */
    public static void updateMessage(@NonNull Context context, @NonNull CrispAPIMessageData message, @NonNull CrispStore.MessageUpdateListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            CrispStore.getInstance().onMessageUpdateError(message, new CrispAPIMessageUpdateReason(-3), listener);

            return;
        }

        // The fingerprint read from the message identifies which message is edited.
        Call<CrispAPIMessageUpdateResponse> call = service.updateMessage(message.getWebsiteId(), message.getSessionId(), message.getFingerprint(), CrispAPIMessageUpdateBody.fromMessage(message));

        call.enqueue(new Callback<CrispAPIMessageUpdateResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIMessageUpdateResponse> call, @NonNull Response<CrispAPIMessageUpdateResponse> response) {
                // Exactly 202 is required. Any other 2xx code goes to the else branch, which finds
                // no error body and reports reason 0.
                if(response.code() == HttpURLConnection.HTTP_ACCEPTED) {
                    CrispAPIMessageUpdateResponse proxyResponse = response.body();

                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == CrispAPIMessageUpdateReason.DISPATCHED_CODE) {
                        // Success passes back the local message, not server data.
                        CrispStore.getInstance().onMessageUpdated(message, listener);
                    } else {
                        CrispStore.getInstance().onMessageUpdateError(message, new CrispAPIMessageUpdateReason(0), listener);
                    }
                } else {
                    ResponseBody body = response.errorBody();

                    if(body == null) {
                        CrispStore.getInstance().onMessageUpdateError(message, new CrispAPIMessageUpdateReason(0), listener);

                        return;
                    }

                    try {
                        // The reason from a non-2xx error body is reported along with the message
                        // it concerns.
                        CrispAPIMessageUpdateResponse proxyErrorResponse = GsonUtils.get().fromJson(body.string(), CrispAPIMessageUpdateResponse.class);

                        CrispAPIMessageUpdateReason reason;

                        if(proxyErrorResponse != null) {
                            reason = proxyErrorResponse.getReason();
                        } else {
                            reason = new CrispAPIMessageUpdateReason(0);
                        }

                        CrispStore.getInstance().onMessageUpdateError(message, reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onMessageUpdateError(message, new CrispAPIMessageUpdateReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIMessageUpdateResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onMessageUpdateError(message, new CrispAPIMessageUpdateReason(0), listener);
            }
        });
    }

    /**
     * Removes a message addressed by its fingerprint. No body is sent, and success again needs 202
     * with DISPATCHED_CODE.
     */
    public static void removeMessage(@NonNull Context context, @NonNull CrispAPIMessageData message, @NonNull CrispStore.MessageRemoveListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            CrispStore.getInstance().onMessageRemoveError(message, new CrispAPIMessageRemoveReason(-3), listener);

            return;
        }

        // Website, session and fingerprint all come from the message object.
        Call<CrispAPIMessageRemoveResponse> call = service.removeMessage(message.getWebsiteId(), message.getSessionId(), message.getFingerprint());

        call.enqueue(new Callback<CrispAPIMessageRemoveResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIMessageRemoveResponse> call, @NonNull Response<CrispAPIMessageRemoveResponse> response) {
                // As with send and update, any code other than 202 is handled on the error path.
                if(response.code() == HttpURLConnection.HTTP_ACCEPTED) {
                    CrispAPIMessageRemoveResponse proxyResponse = response.body();

                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == CrispAPIMessageRemoveReason.DISPATCHED_CODE) {
                        // The removed message itself is handed back so the store knows which one
                        // to drop.
                        CrispStore.getInstance().onMessageRemoved(message, listener);
                    } else {
                        CrispStore.getInstance().onMessageRemoveError(message, new CrispAPIMessageRemoveReason(0), listener);
                    }
                } else {
                    ResponseBody body = response.errorBody();

                    if(body == null) {
                        CrispStore.getInstance().onMessageRemoveError(message, new CrispAPIMessageRemoveReason(0), listener);

                        return;
                    }

                    try {
                        // The error body's reason, when it parses, is reported with the message.
                        CrispAPIMessageRemoveResponse proxyErrorResponse = GsonUtils.get().fromJson(body.string(), CrispAPIMessageRemoveResponse.class);

                        CrispAPIMessageRemoveReason reason;

                        if(proxyErrorResponse != null) {
                            reason = proxyErrorResponse.getReason();
                        } else {
                            reason = new CrispAPIMessageRemoveReason(0);
                        }

                        CrispStore.getInstance().onMessageRemoveError(message, reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onMessageRemoveError(message, new CrispAPIMessageRemoveReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIMessageRemoveResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onMessageRemoveError(message, new CrispAPIMessageRemoveReason(0), listener);
            }
        });
    }

    /**
     * Lists pages of a conversation for pageNumber.
     */
    public static void pages(@NonNull Context context, @NonNull CrispAPIConversationData conversation, int pageNumber, @NonNull CrispStore.ConversationPagesListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            CrispStore.getInstance().onConversationPagesError(new CrispAPIConversationPagesReason(-3), listener);

            return;
        }

        // Ids come from the conversation, and pageNumber is passed through unchanged.
        Call<CrispAPIConversationPagesResponse> call = service.pages(conversation.getWebsiteId(), conversation.getSessionId(), pageNumber);

        call.enqueue(new Callback<CrispAPIConversationPagesResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationPagesResponse> call, @NonNull Response<CrispAPIConversationPagesResponse> response) {
                if(response.isSuccessful()) {
                    CrispAPIConversationPagesResponse proxyResponse = response.body();

                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == CrispAPIConversationPagesReason.LISTED_CODE) {
                        // On LISTED_CODE, data, conversation, listener, and the flag that is true
                        // only for status 200 go to onConversationPagesListed.
                        CrispStore.getInstance().onConversationPagesListed(conversation, proxyResponse.getData(), listener, response.code() == HttpURLConnection.HTTP_OK);
                    } else {
                        CrispStore.getInstance().onConversationPagesError(new CrispAPIConversationPagesReason(0), listener);
                    }
                } else {
                    ResponseBody body = response.errorBody();

                    if(body == null) {
                        CrispStore.getInstance().onConversationPagesError(new CrispAPIConversationPagesReason(0), listener);

                        return;
                    }

                    try {
                        // Decoded from the error body so a refused page request reports the
                        // server's reason.
                        CrispAPIConversationPagesResponse proxyErrorResponse = GsonUtils.get().fromJson(body.string(), CrispAPIConversationPagesResponse.class);

                        CrispAPIConversationPagesReason reason;

                        if(proxyErrorResponse != null) {
                            reason = proxyErrorResponse.getReason();
                        } else {
                            reason = new CrispAPIConversationPagesReason(0);
                        }

                        CrispStore.getInstance().onConversationPagesError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onConversationPagesError(new CrispAPIConversationPagesReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIConversationPagesResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onConversationPagesError(new CrispAPIConversationPagesReason(0), listener);
            }
        });
    }

    /**
     * Lists a website's operators.
     */
    public static void operators(@NonNull Context context, @NonNull String websiteID, @NonNull CrispStore.OperatorsListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            CrispStore.getInstance().onOperatorsError(new CrispAPIOperatorsReason(-3), listener);

            return;
        }

        Call<CrispAPIOperatorsResponse> call = service.operators(websiteID);

        call.enqueue(new Callback<CrispAPIOperatorsResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIOperatorsResponse> call, @NonNull Response<CrispAPIOperatorsResponse> response) {
                if(response.isSuccessful()) {
                    CrispAPIOperatorsResponse proxyResponse = response.body();

                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == CrispAPIOperatorsReason.LISTED_CODE) {
                        // The member data in a successful body is converted with
                        // CrispAPIMemberData.toOperators before it reaches the store, together
                        // with websiteID.
                        CrispStore.getInstance().onOperatorsListed(CrispAPIMemberData.toOperators(proxyResponse.getData()), websiteID, listener);
                    } else {
                        CrispStore.getInstance().onOperatorsError(new CrispAPIOperatorsReason(0), listener);
                    }
                } else {
                    ResponseBody body = response.errorBody();

                    if(body == null) {
                        CrispStore.getInstance().onOperatorsError(new CrispAPIOperatorsReason(0), listener);

                        return;
                    }

                    try {
                        // A refusal reason from the error body is forwarded unchanged.
                        CrispAPIOperatorsResponse proxyErrorResponse = GsonUtils.get().fromJson(body.string(), CrispAPIOperatorsResponse.class);

                        CrispAPIOperatorsReason reason;

                        if(proxyErrorResponse != null) {
                            reason = proxyErrorResponse.getReason();
                        } else {
                            reason = new CrispAPIOperatorsReason(0);
                        }

                        CrispStore.getInstance().onOperatorsError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onOperatorsError(new CrispAPIOperatorsReason(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CrispAPIOperatorsResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onOperatorsError(new CrispAPIOperatorsReason(0), listener);
            }
        });
    }


    /**
     * Resolves one operator by website id and user fingerprint.
     */
    public static void operator(Context context, String websiteId, String userFingerprint, final CrispStore.OperatorListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onOperatorError(new CrispAPIOperatorReason(-3), listener);
            return;
        }
        Call<CrispAPIOperatorResponse> call = service.operator(websiteId, userFingerprint);
        call.enqueue(new Callback<CrispAPIOperatorResponse>() {
            @Override public void onResponse(Call<CrispAPIOperatorResponse> call, Response<CrispAPIOperatorResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIOperatorResponse parsed = response.body();
                    // This compact form returns right after the success callback, so the line
                    // after the if reports every other 2xx outcome as reason 0.
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == CrispAPIOperatorReason.RESOLVED_CODE) {
                        // The resolved operator data is forwarded as decoded.
                        CrispStore.getInstance().onOperatorResolved(parsed.getData(), listener);
                        return;
                    }
                    CrispStore.getInstance().onOperatorError(new CrispAPIOperatorReason(0), listener);
                } else {
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody == null) {
                        CrispStore.getInstance().onOperatorError(new CrispAPIOperatorReason(0), listener);
                        return;
                    }
                    try {
                        // The ternary keeps reason 0 when Gson returns null.
                        CrispAPIOperatorResponse parsed = GsonUtils.get().fromJson(responseBody.string(), CrispAPIOperatorResponse.class);
                        CrispAPIOperatorReason reason = parsed != null ? parsed.getReason() : new CrispAPIOperatorReason(0);
                        CrispStore.getInstance().onOperatorError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onOperatorError(new CrispAPIOperatorReason(0), listener);
                    }
                }
            }
            @Override public void onFailure(Call<CrispAPIOperatorResponse> call, Throwable t) {
                CrispStore.getInstance().onOperatorError(new CrispAPIOperatorReason(0), listener);
            }
        });
    }

    /**
     * Resolves the people profile that matches a user fingerprint.
     */
    public static void peopleProfile(Context context, String websiteId, String userFingerprint, final CrispStore.PeopleProfileListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onPeopleProfileError(new CrispAPIPeopleProfileReason(-3), listener);
            return;
        }
        Call<CrispAPIPeopleProfileResponse> call = service.peopleProfile(websiteId, userFingerprint);
        call.enqueue(new Callback<CrispAPIPeopleProfileResponse>() {
            @Override public void onResponse(Call<CrispAPIPeopleProfileResponse> call, Response<CrispAPIPeopleProfileResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIPeopleProfileResponse parsed = response.body();
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == CrispAPIPeopleProfileReason.RESOLVED_CODE) {
                        // websiteId is passed back with the profile data on RESOLVED_CODE.
                        CrispStore.getInstance().onPeopleProfileResolved(websiteId, parsed.getData(), listener);
                        return;
                    }
                    CrispStore.getInstance().onPeopleProfileError(new CrispAPIPeopleProfileReason(0), listener);
                } else {
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody == null) {
                        CrispStore.getInstance().onPeopleProfileError(new CrispAPIPeopleProfileReason(0), listener);
                        return;
                    }
                    try {
                        // The error body's reason is forwarded when it parses.
                        CrispAPIPeopleProfileResponse parsed = GsonUtils.get().fromJson(responseBody.string(), CrispAPIPeopleProfileResponse.class);
                        CrispAPIPeopleProfileReason reason = parsed != null ? parsed.getReason() : new CrispAPIPeopleProfileReason(0);
                        CrispStore.getInstance().onPeopleProfileError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onPeopleProfileError(new CrispAPIPeopleProfileReason(0), listener);
                    }
                }
            }
            @Override public void onFailure(Call<CrispAPIPeopleProfileResponse> call, Throwable t) {
                CrispStore.getInstance().onPeopleProfileError(new CrispAPIPeopleProfileReason(0), listener);
            }
        });
    }

    /**
     * Fetches custom people data for a user fingerprint.
     */
    public static void peopleData(Context context, String websiteId, String userFingerprint, final CrispStore.PeopleDataListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onPeopleDataError(new CrispAPIPeopleDataReason(-3), listener);
            return;
        }
        Call<CrispAPIPeopleDataResponse> call = service.peopleData(websiteId, userFingerprint);
        call.enqueue(new Callback<CrispAPIPeopleDataResponse>() {
            @Override public void onResponse(Call<CrispAPIPeopleDataResponse> call, Response<CrispAPIPeopleDataResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIPeopleDataResponse parsed = response.body();
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == CrispAPIPeopleDataReason.RESOLVED_CODE) {
                        // Unlike peopleProfile, only the data and the listener are passed back,
                        // without websiteId.
                        CrispStore.getInstance().onPeopleDataResolved(parsed.getData(), listener);
                        return;
                    }
                    CrispStore.getInstance().onPeopleDataError(new CrispAPIPeopleDataReason(0), listener);
                } else {
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody == null) {
                        CrispStore.getInstance().onPeopleDataError(new CrispAPIPeopleDataReason(0), listener);
                        return;
                    }
                    try {
                        // The parsed refusal reason, or 0, goes to onPeopleDataError.
                        CrispAPIPeopleDataResponse parsed = GsonUtils.get().fromJson(responseBody.string(), CrispAPIPeopleDataResponse.class);
                        CrispAPIPeopleDataReason reason = parsed != null ? parsed.getReason() : new CrispAPIPeopleDataReason(0);
                        CrispStore.getInstance().onPeopleDataError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onPeopleDataError(new CrispAPIPeopleDataReason(0), listener);
                    }
                }
            }
            @Override public void onFailure(Call<CrispAPIPeopleDataResponse> call, Throwable t) {
                CrispStore.getInstance().onPeopleDataError(new CrispAPIPeopleDataReason(0), listener);
            }
        });
    }

    /**
     * Saves a JSON object as people data.
     */
    public static void savePeopleData(final Context context, String websiteID, final CrispAPIPeopleProfileData peopleProfile, final JsonObject data, final CrispStore.PeopleDataUpdateListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onPeopleDataUpdateError(new CrispAPIPeopleDataUpdateReason(-3), listener);
            return;
        }
        // The request is addressed by the people id read from the profile, not by a fingerprint.
        // peopleProfile must therefore be non-null, since getPeopleId runs before anything is
        // sent.
        String peopleId = peopleProfile.getPeopleId();
        // The JsonObject is wrapped in a CrispAPIPeopleDataUpdateBody. The same object is handed
        // back on success.
        final CrispAPIPeopleDataUpdateBody body = new CrispAPIPeopleDataUpdateBody(data);
        Call<CrispAPIPeopleDataUpdateResponse> call = service.savePeopleData(websiteID, peopleId, body);
        call.enqueue(new Callback<CrispAPIPeopleDataUpdateResponse>() {
            @Override public void onResponse(Call<CrispAPIPeopleDataUpdateResponse> call, Response<CrispAPIPeopleDataUpdateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIPeopleDataUpdateResponse parsed = response.body();
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == CrispAPIPeopleDataUpdateReason.SAVED_CODE) {
                        // On SAVED_CODE the store gets the profile and the data that was sent.
                        CrispStore.getInstance().onPeopleDataUpdated(peopleProfile, data, listener);
                        return;
                    }
                    CrispStore.getInstance().onPeopleDataUpdateError(new CrispAPIPeopleDataUpdateReason(0), listener);
                } else {
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody == null) {
                        CrispStore.getInstance().onPeopleDataUpdateError(new CrispAPIPeopleDataUpdateReason(0), listener);
                        return;
                    }
                    try {
                        // A refused save reports the server's reason when the error body parses.
                        CrispAPIPeopleDataUpdateResponse parsed = GsonUtils.get().fromJson(responseBody.string(), CrispAPIPeopleDataUpdateResponse.class);
                        CrispAPIPeopleDataUpdateReason reason = parsed != null ? parsed.getReason() : new CrispAPIPeopleDataUpdateReason(0);
                        CrispStore.getInstance().onPeopleDataUpdateError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onPeopleDataUpdateError(new CrispAPIPeopleDataUpdateReason(0), listener);
                    }
                }
            }
            @Override public void onFailure(Call<CrispAPIPeopleDataUpdateResponse> call, Throwable t) {
                CrispStore.getInstance().onPeopleDataUpdateError(new CrispAPIPeopleDataUpdateReason(0), listener);
            }
        });
    }

    /**
     * Updates a people profile addressed by the people id of profileData.
     */
    public static void updatePeopleProfile(final Context context, String websiteID, final CrispAPIPeopleProfileData profileData, final CrispAPIPeopleProfileUpdateBody profileUpdate, final CrispStore.PeopleProfileUpdateListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onPeopleProfileUpdateError(new CrispAPIPeopleProfileUpdateReason(-3), listener);
            return;
        }
        // profileData must be non-null, since its people id is read before the request is built.
        String peopleId = profileData.getPeopleId();
        Call<CrispAPIPeopleProfileUpdateResponse> call = service.updatePeopleProfile(websiteID, peopleId, profileUpdate);
        call.enqueue(new Callback<CrispAPIPeopleProfileUpdateResponse>() {
            @Override public void onResponse(Call<CrispAPIPeopleProfileUpdateResponse> call, Response<CrispAPIPeopleProfileUpdateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIPeopleProfileUpdateResponse parsed = response.body();
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == CrispAPIPeopleProfileUpdateReason.UPDATED_CODE) {
                        // On UPDATED_CODE both the profile object passed in and the update body
                        // are handed back.
                        CrispStore.getInstance().onPeopleProfileUpdated(profileData, profileUpdate, listener);
                        return;
                    }
                    CrispStore.getInstance().onPeopleProfileUpdateError(new CrispAPIPeopleProfileUpdateReason(0), listener);
                } else {
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody == null) {
                        CrispStore.getInstance().onPeopleProfileUpdateError(new CrispAPIPeopleProfileUpdateReason(0), listener);
                        return;
                    }
                    try {
                        // The parsed reason, or 0, goes to onPeopleProfileUpdateError.
                        CrispAPIPeopleProfileUpdateResponse parsed = GsonUtils.get().fromJson(responseBody.string(), CrispAPIPeopleProfileUpdateResponse.class);
                        CrispAPIPeopleProfileUpdateReason reason = parsed != null ? parsed.getReason() : new CrispAPIPeopleProfileUpdateReason(0);
                        CrispStore.getInstance().onPeopleProfileUpdateError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onPeopleProfileUpdateError(new CrispAPIPeopleProfileUpdateReason(0), listener);
                    }
                }
            }
            @Override public void onFailure(Call<CrispAPIPeopleProfileUpdateResponse> call, Throwable t) {
                CrispStore.getInstance().onPeopleProfileUpdateError(new CrispAPIPeopleProfileUpdateReason(0), listener);
            }
        });
    }

    /**
     * Lists shortcut tags for a website.
     */
    public static void tags(Context context, final String websiteID, final CrispStore.ShortcutsTagsListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onShortcutsTagsError(new CrispAPIShortcutsTagsReason(-3), listener);
            return;
        }
        Call<CrispAPIShortcutsTagsResponse> call = service.tags(websiteID);
        call.enqueue(new Callback<CrispAPIShortcutsTagsResponse>() {
            @Override public void onResponse(Call<CrispAPIShortcutsTagsResponse> call, Response<CrispAPIShortcutsTagsResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIShortcutsTagsResponse parsed = response.body();
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == CrispAPIShortcutsTagsReason.LISTED_CODE) {
                        // websiteID is passed back with the tag data.
                        CrispStore.getInstance().onShortcutsTagsListed(websiteID, parsed.getData(), listener);
                        return;
                    }
                    CrispStore.getInstance().onShortcutsTagsError(new CrispAPIShortcutsTagsReason(0), listener);
                } else {
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody == null) {
                        CrispStore.getInstance().onShortcutsTagsError(new CrispAPIShortcutsTagsReason(0), listener);
                        return;
                    }
                    try {
                        // The error body's reason is forwarded when it parses.
                        CrispAPIShortcutsTagsResponse parsed = GsonUtils.get().fromJson(responseBody.string(), CrispAPIShortcutsTagsResponse.class);
                        CrispAPIShortcutsTagsReason reason = parsed != null ? parsed.getReason() : new CrispAPIShortcutsTagsReason(0);
                        CrispStore.getInstance().onShortcutsTagsError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onShortcutsTagsError(new CrispAPIShortcutsTagsReason(0), listener);
                    }
                }
            }
            @Override public void onFailure(Call<CrispAPIShortcutsTagsResponse> call, Throwable t) {
                CrispStore.getInstance().onShortcutsTagsError(new CrispAPIShortcutsTagsReason(0), listener);
            }
        });
    }

    /**
     * Lists one page of shortcuts for a website. The page number is sent to the server.
     */
    public static void shortcuts(Context context, final String websiteID, int page, final String locale, final CrispStore.ShortcutsListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onShortcutsError(new CrispAPIShortcutsReason(-3), listener);
            return;
        }
        // The locale is not sent to the server. It is carried through to onShortcutsListed so the
        // store can tell which locale this page belongs to.
        Call<CrispAPIShortcutsResponse> call = service.shortcuts(websiteID, page);
        call.enqueue(new Callback<CrispAPIShortcutsResponse>() {
            @Override public void onResponse(Call<CrispAPIShortcutsResponse> call, Response<CrispAPIShortcutsResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIShortcutsResponse parsed = response.body();
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == CrispAPIShortcutsReason.LISTED_CODE) {
                        // Example: a 200 gives isLastPage true, and any other 2xx code with
                        // LISTED_CODE gives false.
                        boolean isLastPage = response.code() == OK_HTTP_CODE;
                        // The store receives websiteID, locale, data, the last-page flag and the
                        // listener, so a page can be filed under the website and locale it was
                        // requested for.
                        CrispStore.getInstance().onShortcutsListed(websiteID, locale, parsed.getData(), isLastPage, listener);
                        return;
                    }
                    CrispStore.getInstance().onShortcutsError(new CrispAPIShortcutsReason(0), listener);
                } else {
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody == null) {
                        CrispStore.getInstance().onShortcutsError(new CrispAPIShortcutsReason(0), listener);
                        return;
                    }
                    try {
                        // A refused listing reports the server's reason when the error body
                        // parses.
                        CrispAPIShortcutsResponse parsed = GsonUtils.get().fromJson(responseBody.string(), CrispAPIShortcutsResponse.class);
                        CrispAPIShortcutsReason reason = parsed != null ? parsed.getReason() : new CrispAPIShortcutsReason(0);
                        CrispStore.getInstance().onShortcutsError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onShortcutsError(new CrispAPIShortcutsReason(0), listener);
                    }
                }
            }
            @Override public void onFailure(Call<CrispAPIShortcutsResponse> call, Throwable t) {
                CrispStore.getInstance().onShortcutsError(new CrispAPIShortcutsReason(0), listener);
            }
        });
    }

    /**
     * Creates a shortcut from the caller's body.
     */
    public static void createShortcut(final Context context, final String websiteID, final CrispAPIShortcutBody shortcutBody, final CrispStore.ShortcutCreateListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onShortcutCreateError(new CrispAPIShortcutCreateReason(-3), listener);
            return;
        }
        Call<CrispAPIShortcutCreateResponse> call = service.createShortcut(websiteID, shortcutBody);
        call.enqueue(new Callback<CrispAPIShortcutCreateResponse>() {
            @Override
            public void onResponse(Call<CrispAPIShortcutCreateResponse> call, Response<CrispAPIShortcutCreateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIShortcutCreateResponse parsed = response.body();
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == CrispAPIShortcutCreateReason.ADDED_CODE) {
                        // The id in the returned data is used as the new shortcut's slug and
                        // passed on with websiteID and the same body that was sent.
                        String shortcutSlug = parsed.getData().getId();
                        CrispStore.getInstance().onShortcutCreated(websiteID, shortcutSlug, shortcutBody, listener);
                        return;
                    }
                    CrispStore.getInstance().onShortcutCreateError(new CrispAPIShortcutCreateReason(0), listener);
                } else {
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody == null) {
                        CrispStore.getInstance().onShortcutCreateError(new CrispAPIShortcutCreateReason(0), listener);
                        return;
                    }
                    try {
                        // The error body's reason, or 0, goes to onShortcutCreateError.
                        CrispAPIShortcutCreateResponse parsed = GsonUtils.get().fromJson(responseBody.string(), CrispAPIShortcutCreateResponse.class);
                        CrispAPIShortcutCreateReason reason = parsed != null ? parsed.getReason() : new CrispAPIShortcutCreateReason(0);
                        CrispStore.getInstance().onShortcutCreateError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onShortcutCreateError(new CrispAPIShortcutCreateReason(0), listener);
                    }
                }
            }
            @Override public void onFailure(Call<CrispAPIShortcutCreateResponse> call, Throwable t) {
                CrispStore.getInstance().onShortcutCreateError(new CrispAPIShortcutCreateReason(0), listener);
            }
        });
    }

    /*
     * Service calls for the Crisp authenticated API interface.
     */

	/**
	 * Update a Shortcut
	 *
	 * @param context Application context
	 * @param shortcut The Shortcut to update
	 * @param listener Shortcut Update listener
	 */
	public static void updateShortcut(
		final Context context,
		final CrispAPIShortcutData shortcut,
		final CrispStore.ShortcutUpdateListener listener
	)
	{
		// Updates a shortcut. The full shortcut is rebuilt as a body by
		// CrispAPIShortcutBody.fromShortcut and addressed by its website id and id.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			// The -3 error is reported before the shortcut is read, so no request is built without
			// a session.
			CrispStore.getInstance().onShortcutUpdateError(new CrispAPIShortcutUpdateReason(-3), listener);

			return;
		}

		crispAuthenticatedAPIService.updateShortcut(
			shortcut.getWebsiteId(),
			shortcut.getId(),
			CrispAPIShortcutBody.fromShortcut(shortcut)
		).enqueue(new Callback<CrispAPIShortcutUpdateResponse>()
		{
			@Override
			public void onResponse(Call<CrispAPIShortcutUpdateResponse> call, Response<CrispAPIShortcutUpdateResponse> response)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIShortcutUpdateResponse updateShortcutResponse = response.body();

					// Needs UPDATED_CODE. On success the same shortcut object the caller passed in
					// is handed back.
					if(
						updateShortcutResponse != null &&
						!updateShortcutResponse.hasError() &&
						updateShortcutResponse.getReason().getCode() == CrispAPIShortcutUpdateReason.UPDATED_CODE
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onShortcutUpdated(shortcut, listener);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onShortcutUpdateError(new CrispAPIShortcutUpdateReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				// This method and the ones after it test for a present error body instead of an
				// absent one. A present body is parsed, and an absent one reports 0 in the else
				// branch, which gives the same outcomes as the early-return form above.
				if(errorBody != null)
				{
					try
					{
						// Parse the raw error body
						final CrispAPIShortcutUpdateResponse updateShortcutResponse =
							GsonUtils.get().fromJson(errorBody.string(), CrispAPIShortcutUpdateResponse.class);

						// The ternary falls back to 0 when Gson returns null.
						CrispStore.getInstance().onShortcutUpdateError(
							updateShortcutResponse != null ? updateShortcutResponse.getReason() : new CrispAPIShortcutUpdateReason(0),
							listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onShortcutUpdateError(new CrispAPIShortcutUpdateReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onShortcutUpdateError(new CrispAPIShortcutUpdateReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIShortcutUpdateResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onShortcutUpdateError(new CrispAPIShortcutUpdateReason(0), listener);
			}
		});
	}

	/**
	 * Delete a Shortcut
	 *
	 * @param context Application context
	 * @param shortcut The Shortcut to delete
	 * @param listener Shortcut Delete listener
	 */
	public static void deleteShortcut(
		final Context context,
		final CrispAPIShortcutData shortcut,
		final CrispStore.ShortcutDeleteListener listener
	)
	{
		// Deletes a shortcut addressed by website id and id.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onShortcutDeleteError(new CrispAPIShortcutDeleteReason(-3), listener);

			return;
		}

		// Only the two ids are sent. No body is built for a delete.
		crispAuthenticatedAPIService.deleteShortcut(
			shortcut.getWebsiteId(),
			shortcut.getId()
		).enqueue(new Callback<CrispAPIShortcutDeleteResponse>()
		{
			@Override
			public void onResponse(
				Call<CrispAPIShortcutDeleteResponse> call,
				Response<CrispAPIShortcutDeleteResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIShortcutDeleteResponse deleteShortcutResponse = response.body();

					// Needs DELETED_CODE. The same shortcut object is handed back on success.
					if(
							deleteShortcutResponse != null &&
							!deleteShortcutResponse.hasError() &&
							deleteShortcutResponse.getReason().getCode() == CrispAPIShortcutDeleteReason.DELETED_CODE
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onShortcutDeleted(shortcut, listener);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onShortcutDeleteError(new CrispAPIShortcutDeleteReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					try
					{
						// Parse the raw error body
						final CrispAPIShortcutDeleteResponse deleteShortcutResponse =
							GsonUtils.get().fromJson(errorBody.string(), CrispAPIShortcutDeleteResponse.class);

						// The parsed reason, or 0, goes to onShortcutDeleteError.
						CrispStore.getInstance().onShortcutDeleteError(
							deleteShortcutResponse != null ? deleteShortcutResponse.getReason() : new CrispAPIShortcutDeleteReason(0),
							listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onShortcutDeleteError(new CrispAPIShortcutDeleteReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onShortcutDeleteError(new CrispAPIShortcutDeleteReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIShortcutDeleteResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onShortcutDeleteError(new CrispAPIShortcutDeleteReason(0), listener);
			}
		});
	}

	/**
	 * Get available Helpdesk locales
	 *
	 * @param context Application context
	 * @param websiteID WebsiteID
	 * @param number Request page number
	 * @param listener Helpdesk Locales listener
	 */
	public static void helpdeskLocales(
		final Context context,
		final String websiteID,
		final int number,
		final CrispStore.HelpdeskLocalesListener listener
	)
	{
		// Lists one page of helpdesk locales. number is the page number.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onHelpdeskLocalesError(new CrispAPIHelpdeskLocalesReason(-3), listener);

			return;
		}

		crispAuthenticatedAPIService.helpdeskLocales(websiteID, number).enqueue(new Callback<CrispAPIHelpdeskLocalesResponse>()
		{
			@Override
			public void onResponse(
			  Call<CrispAPIHelpdeskLocalesResponse> call,
			  Response<CrispAPIHelpdeskLocalesResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIHelpdeskLocalesResponse helpdeskLocalesResponse = response.body();

					// Needs LISTED_CODE.
					if(
					  helpdeskLocalesResponse != null &&
					  ! helpdeskLocalesResponse.hasError() &&
					  helpdeskLocalesResponse.getReason().getCode() == CrispAPIHelpdeskLocalesReason.LISTED_CODE
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onHelpdeskLocalesListed(
						  websiteID,
						  helpdeskLocalesResponse.getData(),
						  response.code() == OK_HTTP_CODE,
						  listener
						);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onHelpdeskLocalesError(new CrispAPIHelpdeskLocalesReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					try
					{
						// Parse the raw error body
						final CrispAPIHelpdeskLocalesResponse helpdeskLocalesResponse =
						  GsonUtils.get().fromJson(errorBody.string(), CrispAPIHelpdeskLocalesResponse.class);

						// The error body's reason, or 0 when Gson returns null, goes to
						// onHelpdeskLocalesError.
						CrispStore.getInstance().onHelpdeskLocalesError(
						  helpdeskLocalesResponse != null ? helpdeskLocalesResponse.getReason() : new CrispAPIHelpdeskLocalesReason(0),
						  listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onHelpdeskLocalesError(new CrispAPIHelpdeskLocalesReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onHelpdeskLocalesError(new CrispAPIHelpdeskLocalesReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIHelpdeskLocalesResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onHelpdeskLocalesError(new CrispAPIHelpdeskLocalesReason(0), listener);
			}
		});
	}

	/**
	 * Get Helpdesk articles
	 *
	 * @param context Application context
	 * @param websiteID WebsiteID
	 * @param locale Articles locale
	 * @param query Articles search query
	 * @param listener Helpdesk Articles listener
	 */
	public static void helpdeskArticles(
		final Context context,
		final String websiteID,
		final String locale,
		final String query,
		final CrispStore.HelpdeskArticlesListener listener
	)
	{
		// Searches helpdesk articles for a locale and query.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(-3), listener);

			return;
		}

		// websiteID, locale and query are passed to the service unchanged.
		crispAuthenticatedAPIService.helpdeskArticles(websiteID, locale, query).enqueue(new Callback<CrispAPIHelpdeskArticlesResponse>()
		{
			@Override
			public void onResponse(
			  Call<CrispAPIHelpdeskArticlesResponse> call,
			  Response<CrispAPIHelpdeskArticlesResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIHelpdeskArticlesResponse helpdeskArticlesResponse = response.body();

					// Needs LISTED_CODE.
					if(
					  helpdeskArticlesResponse != null &&
					  ! helpdeskArticlesResponse.hasError() &&
					  helpdeskArticlesResponse.getReason().getCode() == CrispAPIHelpdeskArticlesReason.LISTED_CODE
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onHelpdeskArticlesListed(
						  websiteID,
						  locale,
						  query,
						  helpdeskArticlesResponse.getData(),
						  listener
						);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					try
					{
						// Parse the raw error body
						final CrispAPIHelpdeskArticlesResponse helpdeskArticlesResponse =
						  GsonUtils.get().fromJson(errorBody.string(), CrispAPIHelpdeskArticlesResponse.class);

						// A refused search reports the server's reason when the error body parses.
						CrispStore.getInstance().onHelpdeskArticlesError(
						  helpdeskArticlesResponse != null ? helpdeskArticlesResponse.getReason() : new CrispAPIHelpdeskArticlesReason(0),
						  listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIHelpdeskArticlesResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(0), listener);
			}
		});
	}

	/**
	 * Get Conversation Filters
	 *
	 * @param context Application context
	 * @param websiteID WebsiteID
	 * @param number Request page number
	 * @param listener Filters listener
	 */
	public static void conversationFilters(
		final Context context,
		final String websiteID,
		final int number,
		final CrispStore.FiltersListener listener
	)
	{
		// Lists one page of a website's conversation filters. number is the page number.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onConversationFiltersError(new CrispAPIFilterReason(-3), listener);

			return;
		}

		// The service method is getConversationFilters, and its arguments are websiteID and the
		// page number.
		crispAuthenticatedAPIService.getConversationFilters(websiteID, number).enqueue(new Callback<CrispAPIFiltersResponse>()
		{
			@Override
			public void onResponse(
			  Call<CrispAPIFiltersResponse> call,
			  Response<CrispAPIFiltersResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIFiltersResponse getConversationFiltersResponse = response.body();

					// Needs LISTED_CODE.
					if(
					  getConversationFiltersResponse != null &&
					  ! getConversationFiltersResponse.hasError() &&
					  getConversationFiltersResponse.getReason().getCode() == CrispAPIFilterReason.LISTED_CODE
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onConversationFiltersListed(
							getConversationFiltersResponse.getData(),
							websiteID,
							listener,
							response.code() == OK_HTTP_CODE
						);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onConversationFiltersError(new CrispAPIFilterReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					try
					{
						// Parse the raw error body
						final CrispAPIFiltersResponse getConversationFiltersResponse =
						  GsonUtils.get().fromJson(errorBody.string(), CrispAPIFiltersResponse.class);

						// The error body's reason is forwarded, or 0 when Gson returns null.
						CrispStore.getInstance().onConversationFiltersError(
						  getConversationFiltersResponse != null ? getConversationFiltersResponse.getReason() : new CrispAPIFilterReason(0),
						  listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onConversationFiltersError(new CrispAPIFilterReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onConversationFiltersError(new CrispAPIFilterReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIFiltersResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onConversationFiltersError(new CrispAPIFilterReason(0), listener);
			}
		});
	}

	/**
	 * Count visitors
	 *
	 * @param context Application context
	 * @param websiteId WebsiteId
	 * @param listener Visitors Count listener
	 */
	public static void countVisitors(
	  final Context context,
	  final String websiteId,
	  final CrispStore.VisitorsCountListener listener
	)
	{
		// Counts the visitors on a website.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onVisitorsCountError(new CrispAPIVisitorsCountReason(-3), listener);

			return;
		}

		crispAuthenticatedAPIService.countVisitors(websiteId).enqueue(new Callback<CrispAPIVisitorsCountResponse>()
		{
			@Override
			public void onResponse(
			  Call<CrispAPIVisitorsCountResponse> call,
			  Response<CrispAPIVisitorsCountResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIVisitorsCountResponse countVisitorsResponse = response.body();

					// Needs COUNTED_CODE. Only the count data and the listener are passed on.
					if(
					  countVisitorsResponse != null &&
					  ! countVisitorsResponse.hasError() &&
					  countVisitorsResponse.getReason().getCode() == CrispAPIVisitorsCountReason.COUNTED_CODE
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onVisitorsCounted(countVisitorsResponse.getData(), listener);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onVisitorsCountError(new CrispAPIVisitorsCountReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					try
					{
						// Parse the raw error body
						final CrispAPIVisitorsCountResponse countVisitorsResponse =
						  GsonUtils.get().fromJson(errorBody.string(), CrispAPIVisitorsCountResponse.class);

						// A refused count reports the server's reason when the error body parses.
						CrispStore.getInstance().onVisitorsCountError(
						  countVisitorsResponse != null ? countVisitorsResponse.getReason() : new CrispAPIVisitorsCountReason(0),
						  listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onVisitorsCountError(new CrispAPIVisitorsCountReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onVisitorsCountError(new CrispAPIVisitorsCountReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIVisitorsCountResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onVisitorsCountError(new CrispAPIVisitorsCountReason(0), listener);
			}
		});
	}

	/**
	 * Get Visitors list
	 *
	 * @param context Application context
	 * @param websiteID WebsiteID
	 * @param number Request page number
	 * @param listener Visitors listener
	 */
	public static void visitors(
	  final Context context,
	  final String websiteID,
	  final int number,
	  final CrispStore.VisitorsListener listener
	)
	{
		// Lists one page of a website's visitors. number is the page number.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onVisitorsError(new CrispAPIVisitorsListReason(-3), listener);

			return;
		}

		crispAuthenticatedAPIService.visitors(websiteID, number).enqueue(new Callback<CrispAPIVisitorsListResponse>()
		{
			@Override
			public void onResponse(
			  Call<CrispAPIVisitorsListResponse> call,
			  Response<CrispAPIVisitorsListResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIVisitorsListResponse visitorsListResponse = response.body();

					// Needs LISTED_CODE.
					if(
					  visitorsListResponse != null &&
					  ! visitorsListResponse.hasError() &&
					  visitorsListResponse.getReason().getCode() == CrispAPIVisitorsListReason.LISTED_CODE
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onVisitorsListed(
						  websiteID,
						  visitorsListResponse.getData(),
						  listener,
						  response.code() == OK_HTTP_CODE
						);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onVisitorsError(new CrispAPIVisitorsListReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					try
					{
						// Parse the raw error body
						final CrispAPIVisitorsListResponse visitorsListResponse =
						  GsonUtils.get().fromJson(errorBody.string(), CrispAPIVisitorsListResponse.class);

						// The error body's reason, or 0, goes to onVisitorsError.
						CrispStore.getInstance().onVisitorsError(
						  visitorsListResponse != null ? visitorsListResponse.getReason() : new CrispAPIVisitorsListReason(0),
						  listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onVisitorsError(new CrispAPIVisitorsListReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onVisitorsError(new CrispAPIVisitorsListReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIVisitorsListResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onVisitorsError(new CrispAPIVisitorsListReason(0), listener);
			}
		});
	}

	/**
	 * Pinpoint visitors
	 *
	 * @param context Application context
	 * @param websiteId WebsiteId
	 * @param listener Visitors pinpoint listener
	 */
	public static void pinpointVisitors(
	  final Context context,
	  final String websiteId,
	  final CrispStore.VisitorsPinpointListener listener
	)
	{
		// Convenience overload. Passing null for all three center values makes the full overload
		// send no area and report the result as covering all visitors.
		pinpointVisitors(context, websiteId, null, null, null, listener);
	}

	/**
	 * Pinpoint visitors
	 *
	 * @param context Application context
	 * @param websiteId WebsiteId
	 * @param centerLatitude Center latitude
	 * @param centerLongitude Center longitude
	 * @param centerRadius Center radius
	 * @param listener Visitors pinpoint listener
	 */
	public static void pinpointVisitors(
		final Context context,
		final String websiteId,
		final Float centerLatitude,
		final Float centerLongitude,
		final Float centerRadius,
		final CrispStore.VisitorsPinpointListener listener
	)
	{
		// A missing session reports -3 before any query value is built.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onVisitorsPinpointError(new CrispAPIVisitorsMapPinpointReason(-3), listener);

			return;
		}

		// Pinpoint all visitors unless a full center area is given
		boolean allVisitors = true;

		// Stays empty unless a complete area is given, so the all-visitors request sends an empty
		// query map.
		final HashMap<String, String> queryParams = new HashMap<>();

		// All three values are needed together. Example: latitude 48.5, longitude 2.25 and radius
		// 10 send center_latitude=48.5, center_longitude=2.25 and center_radius=10.0, as
		// Float.toString renders them. With the radius null, nothing is added and allVisitors
		// stays true.
		if(centerLatitude != null && centerLongitude != null && centerRadius != null)
		{
			allVisitors = false;

			queryParams.put("center_latitude", centerLatitude.toString());
			queryParams.put("center_longitude", centerLongitude.toString());
			queryParams.put("center_radius", centerRadius.toString());
		}

		// A final copy is needed because the anonymous callback can only capture effectively final
		// locals, and allVisitors is reassigned above.
		final boolean fAllVisitors = allVisitors;

		// The query map, empty or holding all three center keys, is passed alongside the website
		// id.
		crispAuthenticatedAPIService.pinpointVisitors(websiteId, queryParams).enqueue(new Callback<CrispAPIVisitorsMapPinpointResponse>()
		{
			@Override
			public void onResponse(
			  Call<CrispAPIVisitorsMapPinpointResponse> call,
			  Response<CrispAPIVisitorsMapPinpointResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIVisitorsMapPinpointResponse pinpointVisitorsResponse = response.body();

					// Needs MAPPED_CODE.
					if(
					  pinpointVisitorsResponse != null &&
					  ! pinpointVisitorsResponse.hasError() &&
					  pinpointVisitorsResponse.getReason().getCode() == CrispAPIVisitorsMapPinpointReason.MAPPED_CODE
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onVisitorsPinpointMapped(
						  pinpointVisitorsResponse.getData(),
						  fAllVisitors,
						  listener
						);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onVisitorsPinpointError(new CrispAPIVisitorsMapPinpointReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					try
					{
						// Parse the raw error body
						final CrispAPIVisitorsMapPinpointResponse pinpointVisitorsResponse =
						  GsonUtils.get().fromJson(errorBody.string(), CrispAPIVisitorsMapPinpointResponse.class);

						// A refused pinpoint reports the server's reason when the error body
						// parses.
						CrispStore.getInstance().onVisitorsPinpointError(
						  pinpointVisitorsResponse != null ? pinpointVisitorsResponse.getReason() : new CrispAPIVisitorsMapPinpointReason(0),
						  listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onVisitorsPinpointError(new CrispAPIVisitorsMapPinpointReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onVisitorsPinpointError(new CrispAPIVisitorsMapPinpointReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIVisitorsMapPinpointResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onVisitorsPinpointError(new CrispAPIVisitorsMapPinpointReason(0), listener);
			}
		});
	}

    //region Reads

    public static void markConversationsAsRead(Context context, final String websiteID, final List<String> sessions, final CrispStore.BatchReadListener listener) {
        // Marks several sessions of one website as read in a single request.
        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService == null) {
            CrispStore.getInstance().onBatchReadError(new CrispAPIBatchReadReason(-3), listener);

            return;
        }

        // The session list goes into a CrispAPIBatchReadResolveBody, the body type shared with the
        // batch resolve below.
        apiService
                .markConversationsAsRead(websiteID, new CrispAPIBatchReadResolveBody(sessions))
                .enqueue(new Callback<CrispAPIBatchReadResponse>() {
                    @Override
                    public void onResponse(Call<CrispAPIBatchReadResponse> call, Response<CrispAPIBatchReadResponse> response) {
                        if(response.isSuccessful()) {
                            CrispAPIBatchReadResponse apiResponse = response.body();

                            // Needs READ_CODE.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != CrispAPIBatchReadReason.READ_CODE) {
                                CrispStore.getInstance().onBatchReadError(new CrispAPIBatchReadReason(0), listener);
                            }
                            else {
                                // The same session list that was sent is handed back, so the store
                                // updates exactly the sessions it asked for.
                                CrispStore.getInstance().onBatchRead(websiteID, sessions, listener);
                            }
                        }
                        else {
                            ResponseBody errorBody = response.errorBody();

                            if(errorBody == null) {
                                CrispStore.getInstance().onBatchReadError(new CrispAPIBatchReadReason(0), listener);

                                return;
                            }

                            try {
                                // A refused batch reports the server's reason when the error body
                                // parses.
                                CrispAPIBatchReadResponse apiErrorResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIBatchReadResponse.class);

                                CrispAPIBatchReadReason apiErrorReason = apiErrorResponse != null ?
                                        apiErrorResponse.getReason() :
                                        new CrispAPIBatchReadReason(0);

                                CrispStore.getInstance().onBatchReadError(apiErrorReason, listener);
                            }
                            catch(IOException | JsonSyntaxException e) {
                                CrispStore.getInstance().onBatchReadError(new CrispAPIBatchReadReason(0), listener);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CrispAPIBatchReadResponse> call, Throwable t) {
                        CrispStore.getInstance().onBatchReadError(new CrispAPIBatchReadReason(0), listener);
                    }
                });
    }

    //endregion

    //region Resolves

    public static void resolveConversations(Context context, final String websiteID, final List<String> sessions, final CrispStore.BatchResolveListener listener) {
        // Resolves several sessions of one website in a single request, reusing the body type of
        // the batch read.
        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService == null) {
            CrispStore.getInstance().onBatchResolveError(new CrispAPIBatchResolveReason(-3), listener);

            return;
        }

        apiService
                .resolveConversations(websiteID, new CrispAPIBatchReadResolveBody(sessions))
                .enqueue(new Callback<CrispAPIBatchResolveResponse>() {
                    @Override
                    public void onResponse(Call<CrispAPIBatchResolveResponse> call, Response<CrispAPIBatchResolveResponse> response) {
                        if(response.isSuccessful()) {
                            CrispAPIBatchResolveResponse apiResponse = response.body();

                            // Needs RESOLVED_CODE.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != CrispAPIBatchResolveReason.RESOLVED_CODE) {
                                CrispStore.getInstance().onBatchResolveError(new CrispAPIBatchResolveReason(0), listener);
                            }
                            else {
                                // The same websiteID and session list are handed back on success.
                                CrispStore.getInstance().onBatchResolved(websiteID, sessions, listener);
                            }
                        }
                        else {
                            ResponseBody errorBody = response.errorBody();

                            if(errorBody == null) {
                                CrispStore.getInstance().onBatchResolveError(new CrispAPIBatchResolveReason(0), listener);

                                return;
                            }

                            try {
                                // The error body's reason, or 0, goes to onBatchResolveError.
                                CrispAPIBatchResolveResponse apiErrorResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIBatchResolveResponse.class);

                                CrispAPIBatchResolveReason apiErrorReason = apiErrorResponse != null ?
                                        apiErrorResponse.getReason() :
                                        new CrispAPIBatchResolveReason(0);

                                CrispStore.getInstance().onBatchResolveError(apiErrorReason, listener);
                            }
                            catch(IOException | JsonSyntaxException e) {
                                CrispStore.getInstance().onBatchResolveError(new CrispAPIBatchResolveReason(0), listener);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CrispAPIBatchResolveResponse> call, Throwable t) {
                        CrispStore.getInstance().onBatchResolveError(new CrispAPIBatchResolveReason(0), listener);
                    }
                });
    }

    //endregion

    //region GIFs

    @SuppressWarnings("EmptyMethod")
    public static void gifs(Context context, final String query) {
        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService != null) {
            apiService.listAnimationMedia(query)
                .enqueue(new Callback<CrispAPIMediaAnimationListResponse>() {
                    @Override
                    public void onResponse(Call<CrispAPIMediaAnimationListResponse> call, Response<CrispAPIMediaAnimationListResponse> response) { }

                    @Override
                    public void onFailure(Call<CrispAPIMediaAnimationListResponse> call, Throwable t) { }
                });
        }
    }

    //endregion

    //region Bucket URLs

    public static void generateBucketURL(Context context, final CrispAPIBucketURLGenerateBody body) {
        // Requests a bucket URL for the given body. No listener is taken, so errors go to
        // onBucketURLError on the store.
        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService == null) {
            // The -3 error is reported to the store without a listener.
            CrispStore.getInstance().onBucketURLError(new CrispAPIBucketURLGenerateReason(-3));

            return;
        }

        apiService
                .generateBucketURL(body)
                .enqueue(new Callback<CrispAPIBucketURLGenerateResponse>() {
                    @Override
                    public void onResponse(Call<CrispAPIBucketURLGenerateResponse> call, Response<CrispAPIBucketURLGenerateResponse> response) {
                        if(response.isSuccessful()) {
                            CrispAPIBucketURLGenerateResponse apiResponse = response.body();

                            // Needs REQUESTED_CODE. Any failing part reports reason 0.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != CrispAPIBucketURLGenerateReason.REQUESTED_CODE) {
                                CrispStore.getInstance().onBucketURLError(new CrispAPIBucketURLGenerateReason(0));
                            }
                        }
                        else {
                            ResponseBody errorBody = response.errorBody();

                            if(errorBody == null) {
                                CrispStore.getInstance().onBucketURLError(new CrispAPIBucketURLGenerateReason(0));

                                return;
                            }

                            try {
                                // The error body's reason is forwarded when it parses.
                                CrispAPIBucketURLGenerateResponse apiErrorResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIBucketURLGenerateResponse.class);

                                CrispAPIBucketURLGenerateReason apiErrorReason = apiErrorResponse != null ? apiErrorResponse.getReason() : new CrispAPIBucketURLGenerateReason(0);

                                CrispStore.getInstance().onBucketURLError(apiErrorReason);
                            }
                            catch(IOException | JsonSyntaxException e) {
                                CrispStore.getInstance().onBucketURLError(new CrispAPIBucketURLGenerateReason(0));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CrispAPIBucketURLGenerateResponse> call, Throwable t) {
                        CrispStore.getInstance().onBucketURLError(new CrispAPIBucketURLGenerateReason(0));
                    }
                });
    }

    //endregion

    //region Notification settings

    public static void getNotificationSettings(Context context, final CrispStore.NotificationSettingsListener listener) {
        // Fetches the account's notification settings.
        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService == null) {
            CrispStore.getInstance().onNotificationSettingsError(new CrispAPINotificationSettingsReason(-3), listener);

            return;
        }

        apiService
                .getNotificationSettings()
                .enqueue(new Callback<CrispAPINotificationSettingsResponse>() {
                    @Override
                    public void onResponse(Call<CrispAPINotificationSettingsResponse> call, Response<CrispAPINotificationSettingsResponse> response) {
                        if(response.isSuccessful()) {
                            CrispAPINotificationSettingsResponse apiResponse = response.body();

                            // Needs RESOLVED_CODE.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != CrispAPINotificationSettingsReason.RESOLVED_CODE) {
                                CrispStore.getInstance().onNotificationSettingsError(new CrispAPINotificationSettingsReason(0), listener);
                            }
                            else {
                                // The settings data goes to onNotificationSettingsResolved.
                                CrispStore.getInstance().onNotificationSettingsResolved(apiResponse.getData(), listener);
                            }
                        }
                        else {
                            ResponseBody errorBody = response.errorBody();

                            if(errorBody == null) {
                                CrispStore.getInstance().onNotificationSettingsError(new CrispAPINotificationSettingsReason(0), listener);

                                return;
                            }

                            try {
                                // A refusal reason from the error body is forwarded, or 0.
                                CrispAPINotificationSettingsResponse apiErrorResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPINotificationSettingsResponse.class);

                                CrispAPINotificationSettingsReason apiErrorReason = apiErrorResponse != null ?
                                        apiErrorResponse.getReason() :
                                        new CrispAPINotificationSettingsReason(0);

                                CrispStore.getInstance().onNotificationSettingsError(apiErrorReason, listener);
                            }
                            catch(IOException | JsonSyntaxException e) {
                                CrispStore.getInstance().onNotificationSettingsError(new CrispAPINotificationSettingsReason(0), listener);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CrispAPINotificationSettingsResponse> call, Throwable t) {
                        CrispStore.getInstance().onNotificationSettingsError(new CrispAPINotificationSettingsReason(0), listener);
                    }
                });
    }

    /**
     * Saves notification settings.
     */
    public static void updateNotificationSettings(Context context, final CrispAPINotificationSettingsUpdateBody body, final CrispStore.NotificationSettingsUpdateListener listener) {
        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService == null) {
            CrispStore.getInstance().onNotificationSettingsUpdateError(new CrispAPINotificationSettingsUpdateReason(-3), listener);

            return;
        }

        apiService
                .updateNotificationSettings(body)
                .enqueue(new Callback<CrispAPINotificationSettingsUpdateResponse>() {
                    @Override
                    public void onResponse(Call<CrispAPINotificationSettingsUpdateResponse> call, Response<CrispAPINotificationSettingsUpdateResponse> response) {
                        if(response.isSuccessful()) {
                            CrispAPINotificationSettingsUpdateResponse apiResponse = response.body();

                            // Needs SAVED_CODE.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != CrispAPINotificationSettingsUpdateReason.SAVED_CODE) {
                                CrispStore.getInstance().onNotificationSettingsUpdateError(new CrispAPINotificationSettingsUpdateReason(0), listener);
                            }
                            else {
                                // The body that was sent, not response data, is handed back, so
                                // the store records the settings as requested.
                                CrispStore.getInstance().onNotificationSettingsUpdated(body, listener);
                            }
                        }
                        else {
                            ResponseBody errorBody = response.errorBody();

                            if(errorBody == null) {
                                CrispStore.getInstance().onNotificationSettingsUpdateError(new CrispAPINotificationSettingsUpdateReason(0), listener);

                                return;
                            }

                            try {
                                // The parsed reason, or 0, goes to
                                // onNotificationSettingsUpdateError.
                                CrispAPINotificationSettingsUpdateResponse apiErrorResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPINotificationSettingsUpdateResponse.class);

                                CrispAPINotificationSettingsUpdateReason apiErrorReason = apiErrorResponse != null ?
                                        apiErrorResponse.getReason() :
                                        new CrispAPINotificationSettingsUpdateReason(0);

                                CrispStore.getInstance().onNotificationSettingsUpdateError(apiErrorReason, listener);
                            }
                            catch(IOException | JsonSyntaxException e) {
                                CrispStore.getInstance().onNotificationSettingsUpdateError(new CrispAPINotificationSettingsUpdateReason(0), listener);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CrispAPINotificationSettingsUpdateResponse> call, Throwable t) {
                        CrispStore.getInstance().onNotificationSettingsUpdateError(new CrispAPINotificationSettingsUpdateReason(0), listener);
                    }
                });
    }

    //endregion

    //region Notification providers

    public static void addNotificationProvider(Context context, final String tokenID) {
        // Registers a token id as a notification provider. There is no listener, so
        // onNotificationAdded or onNotificationAddError on the store carries the outcome.
        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService == null) {
            CrispStore.getInstance().onNotificationAddError(new CrispAPINotificationProviderAddReason(-3));

            return;
        }

        // The token id is wrapped in a CrispAPINotificationProviderAddBody.
        apiService
                .addNotificationProvider(new CrispAPINotificationProviderAddBody(tokenID))
                .enqueue(new Callback<CrispAPINotificationProviderAddResponse>() {
                    @Override
                    public void onResponse(Call<CrispAPINotificationProviderAddResponse> call, Response<CrispAPINotificationProviderAddResponse> response) {
                        if(response.isSuccessful()) {
                            CrispAPINotificationProviderAddResponse apiResponse = response.body();

                            // Needs ADDED_CODE.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != CrispAPINotificationProviderAddReason.ADDED_CODE) {
                                CrispStore.getInstance().onNotificationAddError(new CrispAPINotificationProviderAddReason(0));
                            }
                            else {
                                CrispStore.getInstance().onNotificationAdded();
                            }
                        }
                        else {
                            ResponseBody errorBody = response.errorBody();

                            if(errorBody == null) {
                                CrispStore.getInstance().onNotificationAddError(new CrispAPINotificationProviderAddReason(0));

                                return;
                            }

                            try {
                                // The error body's reason is forwarded when it parses.
                                CrispAPINotificationProviderAddResponse apiErrorResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPINotificationProviderAddResponse.class);

                                CrispAPINotificationProviderAddReason apiErrorReason = apiErrorResponse != null ?
                                        apiErrorResponse.getReason() :
                                        new CrispAPINotificationProviderAddReason(0);

                                CrispStore.getInstance().onNotificationAddError(apiErrorReason);
                            }
                            catch(IOException | JsonSyntaxException e) {
                                CrispStore.getInstance().onNotificationAddError(new CrispAPINotificationProviderAddReason(0));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CrispAPINotificationProviderAddResponse> call, Throwable t) {
                        CrispStore.getInstance().onNotificationAddError(new CrispAPINotificationProviderAddReason(0));
                    }
                });
    }

    /**
     * Unregisters a token id. The id is passed to the service directly rather than in a body, and
     * no listener is taken.
     */
    public static void removeNotificationProvider(Context context, final String tokenID) {
        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService == null) {
            CrispStore.getInstance().onNotificationRemoveError(new CrispAPINotificationProviderRemoveReason(-3));

            return;
        }

        apiService
                .removeNotificationProvider(tokenID)
                .enqueue(new Callback<CrispAPINotificationProviderRemoveResponse>() {
                    @Override
                    public void onResponse(Call<CrispAPINotificationProviderRemoveResponse> call, Response<CrispAPINotificationProviderRemoveResponse> response) {
                        if(response.isSuccessful()) {
                            CrispAPINotificationProviderRemoveResponse apiResponse = response.body();

                            // Needs REMOVED_CODE.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != CrispAPINotificationProviderRemoveReason.REMOVED_CODE) {
                                CrispStore.getInstance().onNotificationRemoveError(new CrispAPINotificationProviderRemoveReason(0));
                            }
                            else {
                                CrispStore.getInstance().onNotificationRemoved();
                            }
                        }
                        else {
                            ResponseBody errorBody = response.errorBody();

                            if(errorBody == null) {
                                CrispStore.getInstance().onNotificationRemoveError(new CrispAPINotificationProviderRemoveReason(0));

                                return;
                            }

                            try {
                                // The parsed reason, or 0, goes to onNotificationRemoveError.
                                CrispAPINotificationProviderRemoveResponse apiErrorResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPINotificationProviderRemoveResponse.class);

                                CrispAPINotificationProviderRemoveReason apiErrorReason = apiErrorResponse != null ?
                                        apiErrorResponse.getReason() :
                                        new CrispAPINotificationProviderRemoveReason(0);

                                CrispStore.getInstance().onNotificationRemoveError(apiErrorReason);
                            }
                            catch(IOException | JsonSyntaxException e) {
                                CrispStore.getInstance().onNotificationRemoveError(new CrispAPINotificationProviderRemoveReason(0));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CrispAPINotificationProviderRemoveResponse> call, Throwable t) {
                        CrispStore.getInstance().onNotificationRemoveError(new CrispAPINotificationProviderRemoveReason(0));
                    }
                });
    }

    //endregion

    //region Translations

    public static void translate(Context context, final String websiteID, final CrispAPITranslateBody body) {
        // Read before the service check so that even the -3 path can tell the store which
        // translation failed. Every error callback below carries this id.
        final String translationId = body.getId();

        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService == null) {
            CrispStore.getInstance().onTranslationError(translationId, new CrispAPITranslateReason(-3));

            return;
        }

        // websiteID and the whole body are sent. The id read above stays inside the body as well.
        apiService
                .translate(websiteID, body)
                .enqueue(new Callback<CrispAPITranslateResponse>() {
                    @Override
                    public void onResponse(Call<CrispAPITranslateResponse> call, Response<CrispAPITranslateResponse> response) {
                        if(response.isSuccessful()) {
                            CrispAPITranslateResponse apiResponse = response.body();

                            // Needs REQUESTED_CODE.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != CrispAPITranslateReason.REQUESTED_CODE) {
                                CrispStore.getInstance().onTranslationError(translationId, new CrispAPITranslateReason(0));
                            }
                            else {
                                // The success callback takes no arguments, so neither the
                                // translation id nor any response data is passed here.
                                CrispStore.getInstance().onTranslationRequested();
                            }
                        }
                        else {
                            ResponseBody errorBody = response.errorBody();

                            if(errorBody == null) {
                                CrispStore.getInstance().onTranslationError(translationId, new CrispAPITranslateReason(0));

                                return;
                            }

                            try {
                                // A refused translation reports the server's reason, keyed by the
                                // same translation id.
                                CrispAPITranslateResponse apiErrorResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPITranslateResponse.class);

                                CrispAPITranslateReason apiErrorReason = apiErrorResponse != null ?
                                        apiErrorResponse.getReason() :
                                        new CrispAPITranslateReason(0);

                                CrispStore.getInstance().onTranslationError(translationId, apiErrorReason);
                            }
                            catch(IOException | JsonSyntaxException e) {
                                CrispStore.getInstance().onTranslationError(translationId, new CrispAPITranslateReason(0));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CrispAPITranslateResponse> call, Throwable t) {
                        CrispStore.getInstance().onTranslationError(translationId, new CrispAPITranslateReason(0));
                    }
                });
    }

    //endregion
}
