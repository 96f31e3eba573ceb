package im.crisp.app.network.rest;

import android.content.Context;
import androidx.annotation.NonNull;
import com.google.gson.JsonSyntaxException;
import im.crisp.app.network.serial.body.CrispAPIUserTokenConfigureBody;
import im.crisp.app.network.serial.body.CrispAPIUserTokenUnconfigureBody;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.app.network.serial.reason.CrispAPIAvailabilityStatusReason;
import im.crisp.app.network.serial.reason.CrispAPIPluginsSubscriptionReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenConfigureReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenGenerateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenUnconfigureReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenVerifyReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsiteConnectEndpointsReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;
import im.crisp.app.network.serial.response.CrispAPIAvailabilityStatusResponse;
import im.crisp.app.network.serial.response.CrispAPIPluginsSubscriptionResponse;
import im.crisp.app.network.serial.response.CrispAPIUserTokenConfigureResponse;
import im.crisp.app.network.serial.response.CrispAPIUserTokenGenerateResponse;
import im.crisp.app.network.serial.response.CrispAPIUserTokenUnconfigureResponse;
import im.crisp.app.network.serial.response.CrispAPIWebsiteConnectEndpointsResponse;
import im.crisp.app.network.serial.response.CrispAPIWebsitesResponse;
import im.crisp.app.store.CrispStore;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This library is reponsible to communicate with Crisp API endpoints.
 * It uses Retrofit library to send requests. The responses are parsed using GSON library.
 */
public class CrispAPI {

    //**********************************************************************************************
    //******************************************** User Token **************************************
    //**********************************************************************************************

    public static void isTokenConfigured(@NonNull Context context, @NonNull CrispStore.UserTokenListener listener) {
        // A null service means no authenticated client could be built. This is reported as reason
        // -3, before any request is sent, so callers can tell it apart from the reason 0 used for
        // server and network failures.
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            // The return below is needed so that no request is made with a null service and the
            // listener is called only once.
            CrispStore.getInstance().onUserTokenError(new CrispAPIUserTokenReason(-3), listener);
            return;
        }

        Call<Void> call = service.isTokenConfigured();

        // enqueue runs the request asynchronously. Exactly one of onResponse or onFailure is
        // called for it, so each outcome leads to exactly one store callback.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull retrofit2.Response<Void> response) {
                // This call has no response body, so the outcome rests only on the HTTP status.
                // 200 and 404 both count as a resolved answer. Every other status, including other
                // 2xx codes, is reported as an error with reason 0.
                switch (response.code()) {
                    case 200:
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

            // onFailure covers cases where no HTTP response arrived, such as I/O errors or a
            // cancelled call. These are not told apart and all map to reason 0.
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                // This may be a network error (no network, no coverage, ...)
                CrispStore.getInstance().onUserTokenError(new CrispAPIUserTokenReason(0), listener);
            }
        });
    }

    /**
     * On success the listener receives the response data, that is, the generated token as parsed.
     */
    public static void generateToken(@NonNull Context context, @NonNull CrispStore.UserTokenGenerateListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            // This uses the same -3 path as the other calls when no service is available.
            CrispStore.getInstance().onUserTokenGenerateError(new CrispAPIUserTokenGenerateReason(-3), listener);
            return;
        }

        Call<CrispAPIUserTokenGenerateResponse> call = service.generateToken();

        call.enqueue(new Callback<CrispAPIUserTokenGenerateResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIUserTokenGenerateResponse> call, @NonNull retrofit2.Response<CrispAPIUserTokenGenerateResponse> response) {
                // isSuccessful() covers every 2xx code, not only 200. Non-2xx responses go to the
                // error-body branch below, which tries to hand the server's own reason to the
                // listener.
                if (response.isSuccessful()) {
                    // 200: user token generated successfully
                    CrispAPIUserTokenGenerateResponse tokenGenerateResponse = response.body();

                    // An HTTP 2xx alone is not taken as success. The parsed body must be present,
                    // must not report an error, and must carry reason code 17. Any other code is
                    // reported as reason 0, not as the server's own reason.
                    if (tokenGenerateResponse == null || tokenGenerateResponse.hasError() || tokenGenerateResponse.getReason().getCode() != 17) {
                        CrispStore.getInstance().onUserTokenGenerateError(new CrispAPIUserTokenGenerateReason(0), listener);
                    } else {
                        CrispStore.getInstance().onUserTokenGenerated(tokenGenerateResponse.getData(), listener);
                    }
                } else {
                    // errorBody() may be null, and that case must return early, before the read
                    // below.
                    ResponseBody errorBody = response.errorBody();

                    // Extract error data from error body (if possible) so that it can be
                    // returned as the reason to the listener
                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onUserTokenGenerateError(new CrispAPIUserTokenGenerateReason(0), listener);
                        // This return keeps the listener from being called a second time for the
                        // same response.
                        return;
                    }

                    try {
                        // errorBody.string() reads and consumes the body, so it can be read only
                        // once. An IOException from that read, or a JsonSyntaxException from Gson
                        // on a non-JSON body, falls to the catch and is reported with reason 0.
                        CrispAPIUserTokenGenerateResponse tokenGenerateResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIUserTokenGenerateResponse.class);
                        // Reason 0 is the default, so the listener gets a reason even when Gson
                        // returns null, as it does for an empty body.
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
     * The listener learns the result either as verified true or false, or as an error reason.
     * These are two separate paths.
     */
    public static void verifyToken(@NonNull Context context, @NonNull String tokenId, @NonNull String tokenKey, @NonNull CrispStore.UserTokenVerifyListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            // This uses the same -3 path when no service is available.
            CrispStore.getInstance().onUserTokenVerifyError(new CrispAPIUserTokenVerifyReason(-3), listener);
            return;
        }

        // The token id and key are passed straight to the service call, so how they are encoded is
        // up to the service definition.
        Call<Void> call = service.verifyToken(tokenId, tokenKey);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull retrofit2.Response<Void> response) {
                // 403 here is an answer, not an error: the token was checked and rejected, so the
                // listener is told "not verified" rather than given an error. Every other status
                // is reported as reason 0.
                switch (response.code()) {
                    case 200:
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
     * On success the listener is told only that the token is configured. No data from the response
     * is passed on.
     */
    public static void configureToken(@NonNull Context context, @NonNull String token, @NonNull CrispStore.UserTokenConfigureListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            // This uses the same -3 path when no service is available.
            CrispStore.getInstance().onUserTokenConfigureError(new CrispAPIUserTokenConfigureReason(-3), listener);
            return;
        }

        // The token is wrapped in a request body object, not sent as a bare parameter.
        CrispAPIUserTokenConfigureBody body = new CrispAPIUserTokenConfigureBody(token);
        Call<CrispAPIUserTokenConfigureResponse> call = service.configureToken(body);

        call.enqueue(new Callback<CrispAPIUserTokenConfigureResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIUserTokenConfigureResponse> call, @NonNull retrofit2.Response<CrispAPIUserTokenConfigureResponse> response) {
                if (response.isSuccessful()) {
                    // 200: user token configured successfully
                    CrispAPIUserTokenConfigureResponse tokenConfigureResponse = response.body();

                    // As with token generation, success also requires a parsed body with no error
                    // and reason code 16. A 2xx without that code is reported as reason 0.
                    if (tokenConfigureResponse == null || tokenConfigureResponse.hasError() || tokenConfigureResponse.getReason().getCode() != 16) {
                        CrispStore.getInstance().onUserTokenConfigureError(new CrispAPIUserTokenConfigureReason(0), listener);
                    } else {
                        CrispStore.getInstance().onUserTokenConfigured(listener);
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onUserTokenConfigureError(new CrispAPIUserTokenConfigureReason(0), listener);
                        // This return keeps the listener from being called a second time.
                        return;
                    }

                    try {
                        // A non-2xx body is parsed as the normal response type so that the
                        // server's reason can be passed on. Parse and read failures fall back to
                        // reason 0.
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
     * On success the listener is told only that the token is unconfigured. No data from the
     * response is passed on.
     */
    public static void unconfigureToken(@NonNull Context context, @NonNull String token, @NonNull CrispStore.UserTokenUnconfigureListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            // This uses the same -3 path when no service is available.
            CrispStore.getInstance().onUserTokenUnconfigureError(new CrispAPIUserTokenUnconfigureReason(-3), listener);
            return;
        }

        // The token is wrapped in a request body object, as for configureToken.
        CrispAPIUserTokenUnconfigureBody body = new CrispAPIUserTokenUnconfigureBody(token);
        Call<CrispAPIUserTokenUnconfigureResponse> call = service.unconfigureToken(body);

        call.enqueue(new Callback<CrispAPIUserTokenUnconfigureResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIUserTokenUnconfigureResponse> call, @NonNull retrofit2.Response<CrispAPIUserTokenUnconfigureResponse> response) {
                if (response.isSuccessful()) {
                    // 200: user token unconfigured successfully
                    CrispAPIUserTokenUnconfigureResponse tokenUnconfigureResponse = response.body();

                    // Success requires a parsed body with no error and reason code 18. Anything
                    // else on a 2xx is reported as reason 0.
                    if (tokenUnconfigureResponse == null || tokenUnconfigureResponse.hasError() || tokenUnconfigureResponse.getReason().getCode() != 18) {
                        CrispStore.getInstance().onUserTokenUnconfigureError(new CrispAPIUserTokenUnconfigureReason(0), listener);
                    } else {
                        CrispStore.getInstance().onUserTokenUnconfigured(listener);
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onUserTokenUnconfigureError(new CrispAPIUserTokenUnconfigureReason(0), listener);
                        // This return keeps the listener from being called a second time.
                        return;
                    }

                    try {
                        // A non-2xx body is parsed as the normal response type to recover the
                        // server's reason. A null result keeps the default reason 0.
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
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            // This uses the same -3 path when no service is available.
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

                    // Success requires a parsed body with no error and reason code 1. Only then is
                    // the body's data passed on.
                    if (availabilityResponse == null || availabilityResponse.hasError() || availabilityResponse.getReason().getCode() != 1) {
                        CrispStore.getInstance().onAvailabilityError(new CrispAPIAvailabilityStatusReason(0), listener);
                    } else {
                        CrispStore.getInstance().onAvailabilityResolved(availabilityResponse.getData(), listener);
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onAvailabilityError(new CrispAPIAvailabilityStatusReason(0), listener);
                        // This return keeps the listener from being called a second time.
                        return;
                    }

                    try {
                        // The error body is parsed the same way as a success body, so any reason
                        // the server sends is passed on unchanged.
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
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            // This uses the same -3 path when no service is available.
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

                    // Success requires a parsed body with no error and reason code 2. Only then is
                    // the website data passed on.
                    if (websitesResponse == null || websitesResponse.hasError() || websitesResponse.getReason().getCode() != 2) {
                        CrispStore.getInstance().onWebsitesError(new CrispAPIWebsitesReason(0), listener);
                    } else {
                        CrispStore.getInstance().onWebsitesListed(websitesResponse.getData(), listener);
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onWebsitesError(new CrispAPIWebsitesReason(0), listener);
                        // This return keeps the listener from being called a second time.
                        return;
                    }

                    try {
                        // A null parse result, such as from an empty body, keeps the default
                        // reason 0.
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
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            // This uses the same -3 path when no service is available.
            CrispStore.getInstance().onPluginsSubscriptionError(new CrispAPIPluginsSubscriptionReason(-3), listener);
            return;
        }

        // The websiteId is also passed to the store on success. The data are stored under the id
        // that was requested, not one read from the response.
        Call<CrispAPIPluginsSubscriptionResponse> call = service.getPluginsSubscription(websiteId);

        call.enqueue(new Callback<CrispAPIPluginsSubscriptionResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIPluginsSubscriptionResponse> call, @NonNull retrofit2.Response<CrispAPIPluginsSubscriptionResponse> response) {
                if (response.isSuccessful()) {
                    // 200: plugins got successfully
                    CrispAPIPluginsSubscriptionResponse pluginsSubscriptionResponse = response.body();

                    // This check expects reason code 2 for a successful read. Only then are the
                    // plugin data passed on, together with the websiteId the request was made for.
                    if (pluginsSubscriptionResponse == null || pluginsSubscriptionResponse.hasError() || pluginsSubscriptionResponse.getReason().getCode() != 2) {
                        CrispStore.getInstance().onPluginsSubscriptionError(new CrispAPIPluginsSubscriptionReason(0), listener);
                    } else {
                        CrispStore.getInstance().onPluginsSubscriptionListed(websiteId, pluginsSubscriptionResponse.getData(), listener);
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onPluginsSubscriptionError(new CrispAPIPluginsSubscriptionReason(0), listener);
                        // This return keeps the listener from being called a second time.
                        return;
                    }

                    try {
                        // The server's reason is taken from the error body when it parses, and
                        // reason 0 is used otherwise.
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
        // Unlike the other calls, this one takes no listener. Every outcome is reported to
        // CrispStore alone.
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);

        if (service == null) {
            // This uses the same -3 path, reported to the store with no listener.
            CrispStore.getInstance().onConnectEndpointsError(new CrispAPIWebsiteConnectEndpointsReason(-3));
            return;
        }

        // Only the website id is sent. The full website object is kept for the callback.
        Call<CrispAPIWebsiteConnectEndpointsResponse> call = service.connectEndpoints(website.getId());

        call.enqueue(new Callback<CrispAPIWebsiteConnectEndpointsResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIWebsiteConnectEndpointsResponse> call, @NonNull retrofit2.Response<CrispAPIWebsiteConnectEndpointsResponse> response) {
                if (response.isSuccessful()) {
                    // 200: connect endpoints issued successfully
                    CrispAPIWebsiteConnectEndpointsResponse connectEndpointsResponse = response.body();

                    // Success requires a parsed body with no error and reason code 21.
                    if (connectEndpointsResponse == null || connectEndpointsResponse.hasError() || connectEndpointsResponse.getReason().getCode() != 21) {
                        CrispStore.getInstance().onConnectEndpointsError(new CrispAPIWebsiteConnectEndpointsReason(0));
                    } else {
                        // The website passed in by the caller is handed back with the endpoints,
                        // so the store can tie them to the website that was asked for.
                        CrispStore.getInstance().onConnectEndpointsIssued(website, connectEndpointsResponse.getData());
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();

                    if (errorBody == null) {
                        // No error body, return unknown error
                        CrispStore.getInstance().onConnectEndpointsError(new CrispAPIWebsiteConnectEndpointsReason(0));
                        // This return keeps the store from being called a second time.
                        return;
                    }

                    try {
                        // The server's reason is taken from the error body when it parses, and
                        // reason 0 is used otherwise.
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
}
