package im.crisp.app.network.rest;

import android.content.Context;
import androidx.annotation.NonNull;
import com.google.gson.JsonSyntaxException;
import im.crisp.app.network.serial.body.CrispAPIMessageSendBody;
import im.crisp.app.network.serial.body.CrispAPIMessageUpdateBody;
import im.crisp.app.network.serial.data.CrispAPIMemberData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.app.network.serial.reason.CrispAPIConversationDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationPagesReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationPurgeRequestReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageRemoveReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageSendReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIMessagesReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorsReason;
import im.crisp.app.network.serial.response.CrispAPIConversationDeleteResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationPagesResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationPurgeRequestResponse;
import im.crisp.app.network.serial.response.CrispAPIMessageRemoveResponse;
import im.crisp.app.network.serial.response.CrispAPIMessageSendResponse;
import im.crisp.app.network.serial.response.CrispAPIMessageUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIMessagesResponse;
import im.crisp.app.network.serial.response.CrispAPIOperatorsResponse;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.ListUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * REST request methods for conversations, messages and operators. Each method builds an
 * authenticated service, enqueues a call and forwards the outcome to CrispStore.
 */
public class CrispAPI {

    /* Public API */

    public static void deleteConversation(@NonNull Context context, @NonNull CrispAPIConversationData conversation) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            // Reason code -3 is kept for the case where no authenticated service could be built,
            // so callers can tell it apart from code 0, which every network or parse failure below
            // uses.
            CrispStore.getInstance().onConversationRemoveError(new CrispAPIConversationDeleteReason(-3));

            return;
        }

        Call<CrispAPIConversationDeleteResponse> call = service.deleteConversation(conversation.getWebsiteId(), conversation.getSessionId());

        call.enqueue(new Callback<CrispAPIConversationDeleteResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationDeleteResponse> call, @NonNull Response<CrispAPIConversationDeleteResponse> response) {
                if(response.isSuccessful()) {
                    CrispAPIConversationDeleteResponse proxyResponse = response.body();

                    // A 2xx status is not enough: the body must parse, carry no error, and report
                    // reason code 7. Anything else becomes a generic failure with reason code 0.
                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == 7) {
                        CrispStore.getInstance().onConversationRemoved(conversation);
                    } else {
                        CrispStore.getInstance().onConversationRemoveError(new CrispAPIConversationDeleteReason(0));
                    }
                } else {
                    ResponseBody body = response.errorBody();

                    // With no error body there is nothing to parse, so code 0 is reported and the
                    // method returns to avoid a second callback.
                    if(body == null) {
                        CrispStore.getInstance().onConversationRemoveError(new CrispAPIConversationDeleteReason(0));

                        return;
                    }

                    try {
                        // The error body may hold a JSON response with the server's own reason.
                        // When that body reads as JSON null, Gson returns null and the generic
                        // code 0 is used instead.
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
                // Transport failures such as no connectivity or a cancelled call carry no server
                // reason, so they map to code 0.
                CrispStore.getInstance().onConversationRemoveError(new CrispAPIConversationDeleteReason(0));
            }
        });
    }

    /**
     * Requests a purge of the conversation. The listener is passed through to every store
     * callback, whatever the outcome. conversation is dereferenced unguarded, so a null value
     * throws before any callback fires.
     */
    public static void requestPurgeConversation(@NonNull Context context, CrispAPIConversationData conversation, CrispStore.ConversationRequestPurgeListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            CrispStore.getInstance().onConversationPurgeRequestError(new CrispAPIConversationPurgeRequestReason(-3), listener);

            return;
        }

        Call<CrispAPIConversationPurgeRequestResponse> call = service.requestPurgeConversation(conversation.getWebsiteId(), conversation.getSessionId());

        call.enqueue(new Callback<CrispAPIConversationPurgeRequestResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationPurgeRequestResponse> call, @NonNull Response<CrispAPIConversationPurgeRequestResponse> response) {
                if(response.isSuccessful()) {
                    CrispAPIConversationPurgeRequestResponse proxyResponse = response.body();

                    // The purge request succeeds only when the parsed body reports reason code 3;
                    // a 2xx status with any other code is reported as a generic failure.
                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == 3) {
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
     * Fetches messages for the conversation; timestampBefore is passed to the service as given,
     * including when it is null.
     */
    public static void messages(@NonNull Context context, @NonNull CrispAPIConversationData conversation, Long timestampBefore, @NonNull CrispStore.MessagesListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            CrispStore.getInstance().onMessagesError(new CrispAPIMessagesReason(-3), listener);

            return;
        }

        // The call is enqueued rather than executed, so this method returns at once and the
        // listener is reached only through the store callbacks.
        Call<CrispAPIMessagesResponse> call = service.messages(conversation.getWebsiteId(), conversation.getSessionId(), timestampBefore);

        call.enqueue(new Callback<CrispAPIMessagesResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIMessagesResponse> call, @NonNull Response<CrispAPIMessagesResponse> response) {
                if(response.isSuccessful()) {
                    CrispAPIMessagesResponse proxyResponse = response.body();

                    // Success needs reason code 2 in a parsed, error-free body. Null entries are
                    // stripped from the data before it reaches the store.
                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == 2) {
                        // The final flag is true only for HTTP 200; another 2xx status such as 206
                        // still lists the messages but passes false, so the store can tell the two
                        // outcomes apart.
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
     * Sends the message built by CrispAPIMessageSendBody. Every error callback receives the
     * original message so the store can match the failure to it.
     */
    public static void sendMessage(@NonNull Context context, @NonNull CrispAPIMessageData message, @NonNull CrispStore.MessageSendListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            CrispStore.getInstance().onMessageSentError(message, new CrispAPIMessageSendReason(-3), listener);

            return;
        }

        Call<CrispAPIMessageSendResponse> call = service.sendMessage(message.getWebsiteId(), message.getSessionId(), CrispAPIMessageSendBody.fromMessage(message));

        call.enqueue(new Callback<CrispAPIMessageSendResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIMessageSendResponse> call, @NonNull Response<CrispAPIMessageSendResponse> response) {
                // Unlike the other methods, this treats only HTTP 202 as success; any other
                // status, including 200, is handled as an error and its body is read through
                // errorBody(), which can be null for a 2xx response.
                if(response.code() == HttpURLConnection.HTTP_ACCEPTED) {
                    CrispAPIMessageSendResponse proxyResponse = response.body();

                    // Reason code 13 is required in addition to the 202 status; the server's
                    // returned data is handed to the store together with the original message.
                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == 13) {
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
     * Updates the message identified by its fingerprint, with the request body built from the same
     * message object.
     */
    public static void updateMessage(@NonNull Context context, @NonNull CrispAPIMessageData message, @NonNull CrispStore.MessageUpdateListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            CrispStore.getInstance().onMessageUpdateError(message, new CrispAPIMessageUpdateReason(-3), listener);

            return;
        }

        Call<CrispAPIMessageUpdateResponse> call = service.updateMessage(message.getWebsiteId(), message.getSessionId(), message.getFingerprint(), CrispAPIMessageUpdateBody.fromMessage(message));

        call.enqueue(new Callback<CrispAPIMessageUpdateResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIMessageUpdateResponse> call, @NonNull Response<CrispAPIMessageUpdateResponse> response) {
                // Only HTTP 202 counts as success here; any other status, including other 2xx
                // codes, falls through to the error branch.
                if(response.code() == HttpURLConnection.HTTP_ACCEPTED) {
                    CrispAPIMessageUpdateResponse proxyResponse = response.body();

                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == 13) {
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
     * Removes the message identified by website, session and fingerprint. There is no request
     * body.
     */
    public static void removeMessage(@NonNull Context context, @NonNull CrispAPIMessageData message, @NonNull CrispStore.MessageRemoveListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            CrispStore.getInstance().onMessageRemoveError(message, new CrispAPIMessageRemoveReason(-3), listener);

            return;
        }

        Call<CrispAPIMessageRemoveResponse> call = service.removeMessage(message.getWebsiteId(), message.getSessionId(), message.getFingerprint());

        call.enqueue(new Callback<CrispAPIMessageRemoveResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIMessageRemoveResponse> call, @NonNull Response<CrispAPIMessageRemoveResponse> response) {
                // Success requires exactly HTTP 202 together with reason code 13, the same rule
                // used by sendMessage and updateMessage.
                if(response.code() == HttpURLConnection.HTTP_ACCEPTED) {
                    CrispAPIMessageRemoveResponse proxyResponse = response.body();

                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == 13) {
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
     * Fetches one page of conversation data; pageNumber is forwarded to the service unchecked.
     */
    public static void pages(@NonNull Context context, @NonNull CrispAPIConversationData conversation, int pageNumber, @NonNull CrispStore.ConversationPagesListener listener) {
        CrispAuthenticatedAPIService service = CrispAPI.buildAuthenticatedService(context);

        if(service == null) {
            CrispStore.getInstance().onConversationPagesError(new CrispAPIConversationPagesReason(-3), listener);

            return;
        }

        Call<CrispAPIConversationPagesResponse> call = service.pages(conversation.getWebsiteId(), conversation.getSessionId(), pageNumber);

        call.enqueue(new Callback<CrispAPIConversationPagesResponse>() {
            @Override
            public void onResponse(@NonNull Call<CrispAPIConversationPagesResponse> call, @NonNull Response<CrispAPIConversationPagesResponse> response) {
                if(response.isSuccessful()) {
                    CrispAPIConversationPagesResponse proxyResponse = response.body();

                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == 2) {
                        // As with messages, the final flag is true only for HTTP 200, so another
                        // successful 2xx status still lists the pages but passes false.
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
     * Lists the operators for a website. It uses the same error mapping as the other methods: -3
     * when no service is available, the parsed server reason when one is returned, and 0
     * otherwise.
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

                    // Reason code 2 marks success; the member data is converted to operators
                    // before the store sees it, and the requested websiteID is passed along with
                    // it.
                    if(proxyResponse != null && !proxyResponse.hasError() && proxyResponse.getReason().getCode() == 2) {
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

}
