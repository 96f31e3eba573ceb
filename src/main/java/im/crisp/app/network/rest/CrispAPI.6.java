package im.crisp.app.network.rest;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import im.crisp.app.network.serial.body.CrispAPIPeopleDataUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIPeopleProfileUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIShortcutBody;
import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.app.network.serial.reason.CrispAPIOperatorReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutCreateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsTagsReason;
import im.crisp.app.network.serial.response.CrispAPIOperatorResponse;
import im.crisp.app.network.serial.response.CrispAPIPeopleDataResponse;
import im.crisp.app.network.serial.response.CrispAPIPeopleDataUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIPeopleProfileResponse;
import im.crisp.app.network.serial.response.CrispAPIPeopleProfileUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIShortcutCreateResponse;
import im.crisp.app.network.serial.response.CrispAPIShortcutsResponse;
import im.crisp.app.network.serial.response.CrispAPIShortcutsTagsResponse;
import im.crisp.app.store.CrispStore;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each method builds an authenticated service, sends one asynchronous request, and sends the
 * outcome to a CrispStore callback paired with its listener. Every path ends in exactly one
 * resolved or error call. The reason codes that count as success differ between endpoints and must
 * match what the server returns for each one.
 */
public class CrispAPI {
    /**
     * Fetches the operator for the given website and user fingerprint. Success requires reason
     * code 1.
     */
    public static void operator(Context context, String websiteId, String userFingerprint, final CrispStore.OperatorListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            // Reason -3 is reported only when no authenticated service could be built. No request
            // is sent, and the listener is answered on the calling thread, not from a Retrofit
            // callback.
            CrispStore.getInstance().onOperatorError(new CrispAPIOperatorReason(-3), listener);
            return;
        }
        Call<CrispAPIOperatorResponse> call = service.operator(websiteId, userFingerprint);
        call.enqueue(new Callback<CrispAPIOperatorResponse>() {
            @Override public void onResponse(Call<CrispAPIOperatorResponse> call, Response<CrispAPIOperatorResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIOperatorResponse parsed = response.body();
                    // A 2xx status is not enough for success. The body must parse, carry no error
                    // flag, and have reason code 1. Anything else is reported as reason 0.
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == 1) {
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
                        // On a non-2xx status the server may still send its usual JSON envelope.
                        // The reason is read from it so the listener gets the server's code
                        // instead of a generic one. The error body can be read only once.
                        CrispAPIOperatorResponse parsed = GsonUtils.get().fromJson(responseBody.string(), CrispAPIOperatorResponse.class);
                        // Gson can produce null from a body with no JSON value. In that case the
                        // error falls back to reason 0.
                        CrispAPIOperatorReason reason = parsed != null ? parsed.getReason() : new CrispAPIOperatorReason(0);
                        CrispStore.getInstance().onOperatorError(reason, listener);
                    } catch (IOException | JsonSyntaxException e) {
                        CrispStore.getInstance().onOperatorError(new CrispAPIOperatorReason(0), listener);
                    }
                }
            }
            // Network failures, cancellation and conversion errors all arrive here. They are
            // reported with the same reason 0 as an unrecognised server reply, so callers cannot
            // tell them apart.
            @Override public void onFailure(Call<CrispAPIOperatorResponse> call, Throwable t) {
                CrispStore.getInstance().onOperatorError(new CrispAPIOperatorReason(0), listener);
            }
        });
    }

    /**
     * Fetches the people profile for the given website and user fingerprint. Success requires
     * reason code 1.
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
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == 1) {
                        // websiteId is handed to the store along with the profile. The response
                        // data alone does not say which website it was fetched for.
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
     * Fetches the people data for the given website and user fingerprint. Success requires reason
     * code 1.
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
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == 1) {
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
     * Saves custom data for the person behind peopleProfile. The JsonObject is wrapped in an
     * update body and sent as is.
     */
    public static void savePeopleData(final Context context, String websiteID, final CrispAPIPeopleProfileData peopleProfile, final JsonObject data, final CrispStore.PeopleDataUpdateListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onPeopleDataUpdateError(new CrispAPIPeopleDataUpdateReason(-3), listener);
            return;
        }
        // The people id comes from the already loaded profile. That profile must have been
        // resolved first, and a null profile throws here before any request is made.
        String peopleId = peopleProfile.getPeopleId();
        final CrispAPIPeopleDataUpdateBody body = new CrispAPIPeopleDataUpdateBody(data);
        Call<CrispAPIPeopleDataUpdateResponse> call = service.savePeopleData(websiteID, peopleId, body);
        call.enqueue(new Callback<CrispAPIPeopleDataUpdateResponse>() {
            @Override public void onResponse(Call<CrispAPIPeopleDataUpdateResponse> call, Response<CrispAPIPeopleDataUpdateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIPeopleDataUpdateResponse parsed = response.body();
                    // The data update succeeds only with reason code 6, not the 1 used by the read
                    // calls. The store then gets the locally sent data, not data echoed back by
                    // the server.
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == 6) {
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
     * Sends a profile update for the person behind profileData. Success requires reason code 4.
     */
    public static void updatePeopleProfile(final Context context, String websiteID, final CrispAPIPeopleProfileData profileData, final CrispAPIPeopleProfileUpdateBody profileUpdate, final CrispStore.PeopleProfileUpdateListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onPeopleProfileUpdateError(new CrispAPIPeopleProfileUpdateReason(-3), listener);
            return;
        }
        // As in savePeopleData, the target id is taken from the cached profile, not from the
        // update body.
        String peopleId = profileData.getPeopleId();
        Call<CrispAPIPeopleProfileUpdateResponse> call = service.updatePeopleProfile(websiteID, peopleId, profileUpdate);
        call.enqueue(new Callback<CrispAPIPeopleProfileUpdateResponse>() {
            @Override public void onResponse(Call<CrispAPIPeopleProfileUpdateResponse> call, Response<CrispAPIPeopleProfileUpdateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIPeopleProfileUpdateResponse parsed = response.body();
                    // The profile update succeeds only with reason code 4. The store merges the
                    // update body it sent into profileData, because the response data is never
                    // read here.
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == 4) {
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
     * Lists the shortcut tags of a website. Success requires reason code 2.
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
                    // Tag listing succeeds only with reason code 2, as the shortcut page listing
                    // does. The read calls for operator and people use 1.
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == 2) {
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
     * Lists one page of shortcuts for a website. The page number is passed to the server
     * unchanged.
     */
    public static void shortcuts(Context context, final String websiteID, int page, final String query, final CrispStore.ShortcutsListener listener) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onShortcutsError(new CrispAPIShortcutsReason(-3), listener);
            return;
        }
        // The query is not sent to the server. It is carried through to onShortcutsListed so the
        // store can tell which search this page belongs to.
        Call<CrispAPIShortcutsResponse> call = service.shortcuts(websiteID, page);
        call.enqueue(new Callback<CrispAPIShortcutsResponse>() {
            @Override public void onResponse(Call<CrispAPIShortcutsResponse> call, Response<CrispAPIShortcutsResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIShortcutsResponse parsed = response.body();
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == 2) {
                        // Only an exact HTTP 200 marks this page as the last one. Any other 2xx
                        // status, such as 206, that passes the reason check reports isLastPage as
                        // false, so the store can ask for page + 1.
                        boolean isLastPage = response.code() == 200;
                        CrispStore.getInstance().onShortcutsListed(websiteID, query, parsed.getData(), isLastPage, listener);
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
     * Creates a shortcut from shortcutBody. Success requires reason code 8 and a data object
     * carrying the new id.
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
                    // A 2xx answer counts as a created shortcut only if its reason code is 8.
                    // Every other code on a 2xx becomes a generic reason 0, and the server's own
                    // reason is dropped.
                    if (parsed != null && !parsed.hasError() && parsed.getReason().getCode() == 8) {
                        // The server's id for the new shortcut is passed on as the slug, together
                        // with the body that was sent. The store can record the shortcut without
                        // fetching it again.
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

}
