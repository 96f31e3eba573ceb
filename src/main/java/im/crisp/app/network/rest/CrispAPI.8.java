package im.crisp.app.network.rest;

import android.content.Context;
import com.google.gson.JsonSyntaxException;
import im.crisp.app.network.serial.body.CrispAPIBatchReadResolveBody;
import im.crisp.app.network.serial.body.CrispAPIBucketURLGenerateBody;
import im.crisp.app.network.serial.body.CrispAPINotificationProviderAddBody;
import im.crisp.app.network.serial.body.CrispAPINotificationSettingsUpdateBody;
import im.crisp.app.network.serial.body.CrispAPITranslateBody;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.app.network.serial.reason.CrispAPIBatchReadReason;
import im.crisp.app.network.serial.reason.CrispAPIBatchResolveReason;
import im.crisp.app.network.serial.reason.CrispAPIBucketURLGenerateReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationProviderAddReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationProviderRemoveReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPITranslateReason;
import im.crisp.app.network.serial.response.CrispAPIBatchReadResponse;
import im.crisp.app.network.serial.response.CrispAPIBatchResolveResponse;
import im.crisp.app.network.serial.response.CrispAPIBucketURLGenerateResponse;
import im.crisp.app.network.serial.response.CrispAPIMediaAnimationListResponse;
import im.crisp.app.network.serial.response.CrispAPINotificationProviderAddResponse;
import im.crisp.app.network.serial.response.CrispAPINotificationProviderRemoveResponse;
import im.crisp.app.network.serial.response.CrispAPINotificationSettingsResponse;
import im.crisp.app.network.serial.response.CrispAPINotificationSettingsUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPITranslateResponse;
import im.crisp.app.store.CrispStore;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("WeakerAccess")
public class CrispAPI {

    //region Reads

    public static void markConversationsAsRead(Context context, final String websiteID, final List<String> sessions, final CrispStore.BatchReadListener listener) {
        // Each call builds a fresh authenticated service from the context. If that returns null,
        // no request is made.
        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        // A null service is reported as reason -3 rather than 0. This lets callers tell a request
        // that was never sent apart from one that failed on the network or at the server.
        if (apiService == null) {
            CrispStore.getInstance().onBatchReadError(new CrispAPIBatchReadReason(-3), listener);

            return;
        }

        apiService
                .markConversationsAsRead(websiteID, new CrispAPIBatchReadResolveBody(sessions))
                .enqueue(new Callback<CrispAPIBatchReadResponse>() {
                    @Override
                    public void onResponse(Call<CrispAPIBatchReadResponse> call, Response<CrispAPIBatchReadResponse> response) {
                        if(response.isSuccessful()) {
                            CrispAPIBatchReadResponse apiResponse = response.body();

                            // Success needs all three checks: a non-null body, no error flag, and
                            // reason code exactly 5. Any other code is reported as a generic
                            // reason 0, so the server's own reason is dropped on a 2xx reply.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != 5) {
                                CrispStore.getInstance().onBatchReadError(new CrispAPIBatchReadReason(0), listener);
                            }
                            else {
                                // The store is given the same website and session list that were
                                // sent, since the success body is not read for data.
                                CrispStore.getInstance().onBatchRead(websiteID, sessions, listener);
                            }
                        }
                        else {
                            ResponseBody errorBody = response.errorBody();

                            // Retrofit normally sets an error body on non-2xx responses, but the
                            // null case is still guarded so the listener always gets exactly one
                            // callback.
                            if(errorBody == null) {
                                CrispStore.getInstance().onBatchReadError(new CrispAPIBatchReadReason(0), listener);

                                return;
                            }

                            try {
                                // Non-2xx replies may still carry a JSON reason in the error body,
                                // so it is parsed with the same response type.
                                // ResponseBody.string() reads the stream to the end and can only
                                // be consumed once.
                                CrispAPIBatchReadResponse apiErrorResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIBatchReadResponse.class);

                                // Gson returns null for an empty or literal "null" document, which
                                // falls back to reason 0. If the error JSON has no reason field,
                                // getReason() may itself return null and is passed on unchanged.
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
                        // Transport failures such as no connection, timeouts or cancellation all
                        // map to reason 0, the same as server-side failures, so only -3 is
                        // distinct.
                        CrispStore.getInstance().onBatchReadError(new CrispAPIBatchReadReason(0), listener);
                    }
                });
    }

    //endregion

    //region Resolves

    public static void resolveConversations(Context context, final String websiteID, final List<String> sessions, final CrispStore.BatchResolveListener listener) {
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

                            // The resolve endpoint counts as done only when the reason code is 1,
                            // unlike the read endpoint's 5. Each endpoint here has its own
                            // expected code, so keep each check with its own call.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != 1) {
                                CrispStore.getInstance().onBatchResolveError(new CrispAPIBatchResolveReason(0), listener);
                            }
                            else {
                                // As with reads, the store is given the requested sessions rather
                                // than a list returned by the server.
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
                                CrispAPIBatchResolveResponse apiErrorResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPIBatchResolveResponse.class);

                                // A null result from Gson falls back to reason 0, as in the other
                                // batch call.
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
    public static void gifs(Context context, final String websiteID) {
        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService != null) {
            apiService.listAnimationMedia(websiteID)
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
        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService == null) {
            // No listener is passed; the store is the only recipient of this error.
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

                            // The only outcome sent back from a 2xx reply is an error. A 2xx reply
                            // with reason code 3 produces no call into the store.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != 3) {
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

                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != 1) {
                                CrispStore.getInstance().onNotificationSettingsError(new CrispAPINotificationSettingsReason(0), listener);
                            }
                            else {
                                // getData() is passed as it is. Whether it can be null on a
                                // success code depends on the response class.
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
     * Sends updated notification settings. The listener gets one outcome, and on success it is
     * given the submitted body.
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

                            // Settings updates expect reason code 6. On success the store gets the
                            // body that was sent, not a value returned by the server, so the
                            // store's view matches the request.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != 6) {
                                CrispStore.getInstance().onNotificationSettingsUpdateError(new CrispAPINotificationSettingsUpdateReason(0), listener);
                            }
                            else {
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
        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService == null) {
            CrispStore.getInstance().onNotificationAddError(new CrispAPINotificationProviderAddReason(-3));

            return;
        }

        apiService
                .addNotificationProvider(new CrispAPINotificationProviderAddBody(tokenID))
                .enqueue(new Callback<CrispAPINotificationProviderAddResponse>() {
                    @Override
                    public void onResponse(Call<CrispAPINotificationProviderAddResponse> call, Response<CrispAPINotificationProviderAddResponse> response) {
                        if(response.isSuccessful()) {
                            CrispAPINotificationProviderAddResponse apiResponse = response.body();

                            // Adding a provider expects reason code 8. Any other code on a 2xx
                            // reply becomes reason 0.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != 8) {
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
     * Unregisters a push token. The error pattern matches addNotificationProvider, with reason
     * code 14 on success.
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

                            // Removing a provider expects reason code 14. Any other code on a 2xx
                            // reply becomes reason 0.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != 14) {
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
        // The id is read before the service is built so that every error path, including the early
        // one, can tell the store which translation failed. A null body therefore throws here,
        // before any network work.
        final String translationId = body.getId();

        CrispAuthenticatedAPIService apiService = buildAuthenticatedService(context);

        if (apiService == null) {
            CrispStore.getInstance().onTranslationError(translationId, new CrispAPITranslateReason(-3));

            return;
        }

        apiService
                .translate(websiteID, body)
                .enqueue(new Callback<CrispAPITranslateResponse>() {
                    @Override
                    public void onResponse(Call<CrispAPITranslateResponse> call, Response<CrispAPITranslateResponse> response) {
                        if(response.isSuccessful()) {
                            CrispAPITranslateResponse apiResponse = response.body();

                            // Translation expects reason code 3, the same value the bucket URL
                            // call checks but in a different reason type. Success only reports
                            // that the request was accepted; no translated data is passed on here.
                            if(apiResponse == null || apiResponse.hasError() || apiResponse.getReason().getCode() != 3) {
                                CrispStore.getInstance().onTranslationError(translationId, new CrispAPITranslateReason(0));
                            }
                            else {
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
                                CrispAPITranslateResponse apiErrorResponse = GsonUtils.get().fromJson(errorBody.string(), CrispAPITranslateResponse.class);

                                // The error reason is always tagged with the translation id
                                // captured at the start.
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
