package im.crisp.app.network.rest;

import android.content.Context;
import androidx.annotation.NonNull;
import com.google.gson.JsonSyntaxException;
import im.crisp.app.network.serial.body.CrispAPIConversationAssignBody;
import im.crisp.app.network.serial.body.CrispAPIConversationBlockBody;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;
import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.app.network.serial.reason.CrispAPIConversationAssignReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationBlockReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationCreateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsDataSuggestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsSuggestedSegmentsReason;
import im.crisp.app.network.serial.response.CrispAPIConversationAssignResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationBlockResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationCreateResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationsDataSuggestResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationsResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationsSuggestedSegmentsResponse;
import im.crisp.app.store.CrispStore;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CrispAPI {

    /**
     * Lists suggested data for one website, one page at a time. The outcome always reaches the
     * listener through CrispStore, either as a listing or as an error reason, never by a direct
     * call on the listener.
     */
    public static void conversationsSuggestedData(
            Context context,
            String websiteID,
            int page,
            final CrispStore.ConversationsDataSuggestedListener listener
    ) {
        // A null service means no authenticated request can be made, so the error is reported at
        // once with reason -3 and no network call is queued.
        CrispAuthenticatedAPIService authenticatedAPIService = buildAuthenticatedService(context);
        if (authenticatedAPIService == null) {
            CrispStore.getInstance().onConversationsDataSuggestedError(new CrispAPIConversationsDataSuggestReason(-3), listener);
            return;
        }
        authenticatedAPIService.conversationsSuggestedData(websiteID, page).enqueue(new Callback<CrispAPIConversationsDataSuggestResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationsDataSuggestResponse> call, @NonNull Response<CrispAPIConversationsDataSuggestResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationsDataSuggestResponse serialResponse = response.body();
                    // A 2xx status is not enough on its own. The body must parse, must carry no
                    // error flag, and its reason code must equal the success code this endpoint
                    // expects (2 here). Anything else is turned into a generic reason 0.
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != 2)) {
                        CrispStore.getInstance().onConversationsDataSuggestedError(new CrispAPIConversationsDataSuggestReason(0), listener);
                    } else {
                        // The raw List cast passes the payload through unchecked. The boolean is
                        // true only for status 200, so the store can tell it apart from other 2xx
                        // replies, such as 206.
                        CrispStore.getInstance().onConversationsDataSuggestedListed(websiteID, (List) serialResponse.getData(), response.code() == HttpURLConnection.HTTP_OK, listener);
                    }
                } else {
                    // On non-2xx replies, the server's own reason is read from the error body when
                    // one can be parsed. This keeps specific reasons instead of collapsing every
                    // failure into 0.
                    ResponseBody responseBodyError = response.errorBody();
                    if (responseBodyError == null) {
                        CrispStore.getInstance().onConversationsDataSuggestedError(new CrispAPIConversationsDataSuggestReason(0), listener);
                        return;
                    }
                    try {
                        // string() consumes the error body, so it can be read only once. An empty
                        // body makes Gson return null, which the next line maps to reason 0.
                        CrispAPIConversationsDataSuggestResponse serialErrorResponse = GsonUtils.get().fromJson(responseBodyError.string(), CrispAPIConversationsDataSuggestResponse.class);
                        CrispAPIConversationsDataSuggestReason reason = serialErrorResponse != null ? serialErrorResponse.getReason() : new CrispAPIConversationsDataSuggestReason(0);
                        CrispStore.getInstance().onConversationsDataSuggestedError(reason, listener);
                    } catch (IOException | JsonSyntaxException exception) {
                        CrispStore.getInstance().onConversationsDataSuggestedError(new CrispAPIConversationsDataSuggestReason(0), listener);
                    }
                }
            }

            // Transport failures and cancellations arrive here rather than in onResponse, and they
            // carry no server reason.
            @Override
            public void onFailure(@NonNull Call<CrispAPIConversationsDataSuggestResponse> call, @NonNull Throwable t) {
                CrispStore.getInstance().onConversationsDataSuggestedError(new CrispAPIConversationsDataSuggestReason(0), listener);
            }
        });
    }

    /**
     * Same request and response handling as conversationsSuggestedData, but for segments. Success
     * again requires reason code 2.
     */
    public static void conversationsSuggestedSegments(
            Context context,
            String websiteID,
            int page,
            final CrispStore.ConversationsSuggestedSegmentsListener listener
    ) {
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
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != 2)) {
                        CrispStore.getInstance().onConversationsSuggestedSegmentsError(new CrispAPIConversationsSuggestedSegmentsReason(0), listener);
                    } else {
                        CrispStore.getInstance().onConversationsSuggestedSegmentsListed(websiteID, (List) serialResponse.getData(), response.code() == HttpURLConnection.HTTP_OK, listener);
                    }
                } else {
                    ResponseBody responseBodyError = response.errorBody();
                    if (responseBodyError == null) {
                        CrispStore.getInstance().onConversationsSuggestedSegmentsError(new CrispAPIConversationsSuggestedSegmentsReason(0), listener);
                        return;
                    }
                    try {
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
     * Builds the query map for one page of conversations. Full-text search takes priority over the
     * generic filter, and an assigned operator takes priority over onlyUnassigned. Any combination
     * may leave the map empty.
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
        CrispAuthenticatedAPIService authenticatedAPIService = buildAuthenticatedService(context);
        if (authenticatedAPIService == null) {
            CrispStore.getInstance().onConversationsError(new CrispAPIConversationsReason(-3), listener);
            return;
        }
        HashMap<String, String> filters = new HashMap<>();
        // This is cleared only when the generic filter is used, so a common filter still applies
        // alongside a full-text search.
        boolean commonFilterEnabled = true;
        // Filter: Full text search or generic filter
        if (fullTextSearchQuery != null) {
            // > Full text search is set
            filters.put("search_type", "text");
            filters.put("search_query", fullTextSearchQuery);
        } else if (otherFilter != null) {
            // > Generic filter (ex: segment-based) is set, common filter is not applied
            commonFilterEnabled = false;
            filters.put("search_type", "filter");
            String filterSegment = otherFilter.getFilter();
            // getOperator() is dereferenced with no null check, so a non-null otherFilter must
            // carry an operator.
            String filterOperator = otherFilter.getOperator().getValue();
            filters.put("search_query", filterSegment);
            filters.put("search_operator", filterOperator);
        }
        // Filter: Common filter
        if (commonFilter != null && commonFilterEnabled) {
            // > No generic filter is set and common filter is set
            switch (commonFilter) {
                case UNRESOLVED -> filters.put("filter_not_resolved", "1");
                case UNREAD -> filters.put("filter_unread", "1");
                case MENTION -> filters.put("filter_mention", "1");
                case RESOLVED -> filters.put("filter_resolved", "1");
                case MOST_RECENT -> filters.put("order_date_updated", "1");
                // Enum values without a mapping add no parameter.
                default -> { }
            }
        }
        // Filter: Assigned operator or Only unassigned
        if (assignedOperator != null) {
            // > Assigned operator is set
            String operatorID = assignedOperator.getUserId();
            // When both an operator and onlyUnassigned are given, only filter_assigned is sent.
            filters.put("filter_assigned", operatorID);
        } else if (onlyUnassigned) {
            // > Only unassigned is set
            filters.put("filter_unassigned", "1");
        }
        // The request is asynchronous, so this method returns before any listener callback runs.
        authenticatedAPIService.conversations(websiteID, page, filters).enqueue(new Callback<CrispAPIConversationsResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationsResponse> call, @NonNull Response<CrispAPIConversationsResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationsResponse serialResponse = response.body();
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != 2)) {
                        CrispStore.getInstance().onConversationsError(new CrispAPIConversationsReason(0), listener);
                    } else {
                        // The argument order differs from the suggested variants: the listener
                        // comes before the 200-status flag.
                        CrispStore.getInstance().onConversationsListed((List) serialResponse.getData(), listener, response.code() == HttpURLConnection.HTTP_OK);
                    }
                } else {
                    ResponseBody responseBodyError = response.errorBody();
                    if (responseBodyError == null) {
                        CrispStore.getInstance().onConversationsError(new CrispAPIConversationsReason(0), listener);
                        return;
                    }
                    try {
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

    /**
     * Creates a conversation for the website. Only the new session ID is passed on to the store.
     */
    public static void createConversation(
            Context context,
            String websiteID,
            final CrispStore.ConversationCreateListener listener
    ) {
        CrispAuthenticatedAPIService authenticatedAPIService = buildAuthenticatedService(context);
        if (authenticatedAPIService == null) {
            CrispStore.getInstance().onConversationCreateError(new CrispAPIConversationCreateReason(-3), listener);
            return;
        }
        authenticatedAPIService.conversation(websiteID).enqueue(new Callback<CrispAPIConversationCreateResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationCreateResponse> call, @NonNull Response<CrispAPIConversationCreateResponse> response) {
                CrispAPIConversationCreateResponse serialResponse = response.body();
                if (response.isSuccessful()) {
                    // Creation succeeds only with reason code 8, unlike the listing calls.
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != 8)) {
                        CrispStore.getInstance().onConversationCreateError(new CrispAPIConversationCreateReason(0), listener);
                    } else {
                        // getData() is dereferenced without a check, so a success reply must
                        // include data.
                        CrispStore.getInstance().onConversationCreated(websiteID, serialResponse.getData().getSessionId(), listener);
                    }
                } else {
                    ResponseBody responseBodyError = response.errorBody();
                    if (responseBodyError == null) {
                        CrispStore.getInstance().onConversationCreateError(new CrispAPIConversationCreateReason(0), listener);
                        return;
                    }
                    try {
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

    /**
     * Fetches one conversation. restoreIfNotFound is not used for the request itself and is only
     * forwarded to the store when the conversation is not found.
     */
    public static void conversation(
            Context context,
            String websiteID,
            String sessionID,
            boolean restoreIfNotFound,
            final CrispStore.ConversationListener listener
    ) {
        CrispAuthenticatedAPIService authenticatedAPIService = buildAuthenticatedService(context);
        if (authenticatedAPIService == null) {
            CrispStore.getInstance().onConversationError(new CrispAPIConversationReason(-3), listener);
            return;
        }
        authenticatedAPIService.conversation(websiteID, sessionID).enqueue(new Callback<CrispAPIConversationResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationResponse> call, @NonNull Response<CrispAPIConversationResponse> response) {
                CrispAPIConversationResponse serialResponse = response.body();
                if (response.isSuccessful()) {
                    // A single conversation is accepted only with reason code 1.
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != 1)) {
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
                        // If the error body parsed, its own reason is kept as-is, even when it has
                        // no error flag.
                        CrispAPIConversationReason reason = serialErrorResponse != null ? serialErrorResponse.getReason() : new CrispAPIConversationReason(0);
                        // Special case: the requested conversation was not found, let the store handle it
                        if (serialErrorResponse != null && serialErrorResponse.hasError() && reason.getCode() == -7) {
                            CrispStore.getInstance().onConversationNotFoundError(websiteID, sessionID, restoreIfNotFound, listener);
                        } else {
                            CrispStore.getInstance().onConversationError(reason, listener);
                        }
                    } catch (IOException | JsonSyntaxException exception) {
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

    /**
     * Assigns a conversation using the website and session IDs taken from the conversation object.
     * On success, the store receives the same body that was sent, not data read back from the
     * server.
     */
    public static void assignConversation(
            Context context,
            CrispAPIConversationData conversation,
            CrispAPIConversationAssignBody data,
            final CrispStore.ConversationAssignListener listener
    ) {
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
                    // Assignment succeeds only with reason code 9.
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != 9)) {
                        CrispStore.getInstance().onConversationAssignError(new CrispAPIConversationAssignReason(0), listener);
                    } else {
                        CrispStore.getInstance().onConversationAssigned(conversation, data, listener);
                    }
                } else {
                    ResponseBody responseBodyError = response.errorBody();
                    if (responseBodyError == null) {
                        CrispStore.getInstance().onConversationAssignError(new CrispAPIConversationAssignReason(0), listener);
                        return;
                    }
                    try {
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

    /**
     * Sets or clears the block state of a conversation. No listener is involved, so every outcome
     * goes only to the store's block callbacks.
     */
    public static void blockConversation(Context context, CrispAPIConversationData conversation, boolean blocked) {
        CrispAuthenticatedAPIService authenticatedAPIService = buildAuthenticatedService(context);
        if (authenticatedAPIService == null) {
            CrispStore.getInstance().onConversationBlockError(new CrispAPIConversationBlockReason(-3));
            return;
        }
        // The body carries just the requested flag. The same flag is echoed to the store on
        // success, because the reply is not read for the new state.
        CrispAPIConversationBlockBody body = new CrispAPIConversationBlockBody(blocked);
        authenticatedAPIService.blockConversation(conversation.getWebsiteId(), conversation.getSessionId(), body).enqueue(new Callback<CrispAPIConversationBlockResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationBlockResponse> call, @NonNull Response<CrispAPIConversationBlockResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationBlockResponse serialResponse = response.body();
                    // Blocking succeeds only with reason code 4.
                    if (serialResponse == null || serialResponse.hasError() || (serialResponse.getReason().getCode() != 4)) {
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

}
