package im.crisp.app.network.rest;

import android.content.Context;
import com.google.gson.JsonSyntaxException;
import im.crisp.app.network.serial.body.CrispAPIConversationEmailTranscriptRequestBody;
import im.crisp.app.network.serial.body.CrispAPIConversationMetaUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIConversationParticipantsSetBody;
import im.crisp.app.network.serial.body.CrispAPIConversationReadUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIConversationStateOpenUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIConversationStateUpdateBody;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationParticipant;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.app.network.serial.reason.CrispAPIConversationEmailTranscriptRequestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationInitiateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationMetaUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationParticipantsSetReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReadUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationStateOpenUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationStateUpdateReason;
import im.crisp.app.network.serial.response.CrispAPIConversationEmailTranscriptRequestResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationInitiateResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationMetaUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationParticipantsSetResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationReadUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationStateOpenUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIConversationStateUpdateResponse;
import im.crisp.app.store.CrispStore;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * REST API methods
 */
public class CrispAPI {
    /**
     * Asks the server to start a conversation for the website and session. Every failure path
     * reports to the listener through onConversationInitiateError with either -3, 0 or a reason
     * parsed from the server's error body.
     */
    public static void initiateConversation(
            final Context context,
            String websiteId,
            String sessionId,
            final CrispStore.ConversationListener listener
    ) {
        // If no authenticated service can be built, the error is reported at once with reason -3
        // and no request is sent. This keeps that case apart from network and server failures,
        // which all use reason 0.
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onConversationInitiateError(
                    new CrispAPIConversationInitiateReason(-3),
                    listener
            );
            return;
        }

        Call<CrispAPIConversationInitiateResponse> call =
                service.initiateConversation(websiteId, sessionId);

        // Retrofit runs this callback asynchronously, so the error handler is called after this
        // method has returned. The same holds for the success handler in the other methods.
        call.enqueue(new Callback<CrispAPIConversationInitiateResponse>() {
            @Override
            public void onResponse(Call<CrispAPIConversationInitiateResponse> call, Response<CrispAPIConversationInitiateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationInitiateResponse initiateResponse = response.body();
                    // A 2xx status alone does not count as success: the body must parse, carry no
                    // error flag and report reason code 10. Any other code is replaced by the
                    // generic reason 0, so the server's own code is dropped on this path.
                    if (initiateResponse == null ||
                            initiateResponse.hasError() ||
                            initiateResponse.getReason().getCode() != 10) {
                        CrispStore.getInstance().onConversationInitiateError(
                                new CrispAPIConversationInitiateReason(0),
                                listener
                        );
                    }
                } else {
                    // This is a non-2xx response. A parsed error body is preferred over the
                    // generic reason, so that callers see the server's code where one exists.
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        CrispStore.getInstance().onConversationInitiateError(
                                new CrispAPIConversationInitiateReason(0),
                                listener
                        );
                        return;
                    }
                    final String bodyString;
                    try {
                        // The error body can be read only once, so it is read into a string before
                        // parsing. Reading it can throw IOException, which is caught below along
                        // with malformed JSON.
                        bodyString = errorBody.string();
                        final CrispAPIConversationInitiateResponse initiateResponse;
                        initiateResponse = GsonUtils.get().fromJson(bodyString, CrispAPIConversationInitiateResponse.class);

                        // Gson returns null for an empty error body, so the generic reason 0
                        // stands in. When the body does parse, the server's own reason is passed
                        // through unchanged.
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

    /**
     * Updates meta when only the identifiers are known. A null conversation data object makes the
     * success path take the listener-only overload of onConversationMetaUpdated.
     */
    public static void updateConversationMeta(
            final Context context,
            String websiteId,
            String sessionId,
            final CrispAPIConversationMetaUpdateBody metaUpdateBody,
            final CrispStore.ConversationMetaUpdateListener listener
    ) {
        updateConversationMeta(
                context, websiteId, sessionId, null, metaUpdateBody, listener
        );
    }

    /**
     * Takes the website and session ids from the conversation data. The data is then handed on so
     * that a successful update can be applied to it, which means it must not be null.
     */
    public static void updateConversationMeta(
            final Context context,
            final CrispAPIConversationData conversationData,
            final CrispAPIConversationMetaUpdateBody metaUpdateBody,
            final CrispStore.ConversationMetaUpdateListener listener
    ) {
        updateConversationMeta(
                context, conversationData.getWebsiteId(), conversationData.getSessionId(), conversationData, metaUpdateBody, listener
        );
    }

    /**
     * Shared implementation of both public overloads. The conversationData argument may be null,
     * and it decides which success callback of the store runs.
     */
    private static void updateConversationMeta(
            final Context context,
            String websiteId,
            String sessionId,
            final CrispAPIConversationData conversationData,
            final CrispAPIConversationMetaUpdateBody metaUpdateBody,
            final CrispStore.ConversationMetaUpdateListener listener
    ) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onConversationMetaUpdateError(
                    new CrispAPIConversationMetaUpdateReason(-3),
                    listener
            );
            return;
        }

        Call<CrispAPIConversationMetaUpdateResponse> call =
                service.updateConversationMeta(websiteId, sessionId, metaUpdateBody);

        call.enqueue(new Callback<CrispAPIConversationMetaUpdateResponse>() {
            @Override
            public void onResponse(Call<CrispAPIConversationMetaUpdateResponse> call, Response<CrispAPIConversationMetaUpdateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationMetaUpdateResponse updateResponse = response.body();
                    // Success here requires reason code 4. Any other code is treated as failure
                    // with the generic reason 0.
                    if (updateResponse == null ||
                            updateResponse.hasError() ||
                            updateResponse.getReason().getCode() != 4) {
                        CrispStore.getInstance().onConversationMetaUpdateError(
                                new CrispAPIConversationMetaUpdateReason(0),
                                listener
                        );
                    } else {
                        // Only a caller that supplied conversation data receives the body back,
                        // applied to that data. Id-only callers are told only that the update
                        // succeeded.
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
                        // This follows the same single-read and parse rules as the initiate error
                        // path. IOException and JsonSyntaxException both fall back to reason 0.
                        bodyString = errorBody.string();
                        final CrispAPIConversationMetaUpdateResponse metaUpdateResponse;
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

    /**
     * Sends the full participant list for the conversation. The conversation data must not be null
     * because its ids are read before the request is built.
     */
    public static void saveConversationParticipants(
            final Context context,
            final CrispAPIConversationData conversationData,
            final List<CrispAPIConversationParticipant> participants,
            final CrispStore.ConversationParticipantsSetListener listener
    ) {
        CrispAuthenticatedAPIService service = buildAuthenticatedService(context);
        if (service == null) {
            CrispStore.getInstance().onConversationParticipantsSetError(
                    new CrispAPIConversationParticipantsSetReason(-3),
                    listener
            );
            return;
        }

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
                    // The expected reason code for a participants set is 6. The store is told of
                    // the new list only after the server confirms it with that code.
                    if (setResponse == null ||
                            setResponse.hasError() ||
                            setResponse.getReason().getCode() != 6) {
                        CrispStore.getInstance().onConversationParticipantsSetError(
                                new CrispAPIConversationParticipantsSetReason(0),
                                listener
                        );
                    } else {
                        // The same list object that was sent is passed on, so the store records
                        // exactly what the server accepted.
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
                        // The response is parsed as the participants-set response type even though
                        // the variable is named after initiate. The parse target type is what
                        // decides the reason that is produced.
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
     * Changes the conversation state on the server. Local state is updated through the store only
     * after a confirmed success, so a failure leaves it untouched.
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
                    // The expected reason code is 4, which is the same value the meta update
                    // checks for. Each endpoint's check is kept separate, so changing one does not
                    // change the other.
                    if (stateUpdateResponse == null ||
                            stateUpdateResponse.hasError() ||
                            stateUpdateResponse.getReason().getCode() != 4) {
                        CrispStore.getInstance().onConversationStateUpdateError(
                                new CrispAPIConversationStateUpdateReason(0),
                                listener
                        );
                    } else {
                        // The requested state, not one read from the response, is applied to the
                        // local conversation data.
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
     * Asks the server to email a transcript of the conversation. Success requires reason code 3.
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
                    if (emailTranscriptRequestResponse == null ||
                            emailTranscriptRequestResponse.hasError() ||
                            emailTranscriptRequestResponse.getReason().getCode() != 3) {
                        CrispStore.getInstance().onConversationEmailTranscriptError(
                                new CrispAPIConversationEmailTranscriptRequestReason(0),
                                listener
                        );
                    } else {
                        // Only the conversation data is reported on success, because the request
                        // body is not passed back to the store.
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
     * Sets the open flag of the conversation. This method takes no listener, so every outcome goes
     * to the store's onConversationStateOpenUpdateError overload that takes no listener.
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
                    // The expected reason code is 4. A confirmed success produces no callback
                    // here.
                    if (stateUpdateResponse == null ||
                            stateUpdateResponse.hasError() ||
                            stateUpdateResponse.getReason().getCode() != 4) {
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
     * Marks the conversation as read. The body is built without arguments, so the request is
     * identified only by the website and session ids in the path.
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

        CrispAPIConversationReadUpdateBody readUpdateBody = new CrispAPIConversationReadUpdateBody();
        Call<CrispAPIConversationReadUpdateResponse> call =
                service.markConversationAsRead(websiteID, sessionID, readUpdateBody);

        call.enqueue(new Callback<CrispAPIConversationReadUpdateResponse>() {
            @Override
            public void onResponse(Call<CrispAPIConversationReadUpdateResponse> call, Response<CrispAPIConversationReadUpdateResponse> response) {
                if (response.isSuccessful()) {
                    CrispAPIConversationReadUpdateResponse readUpdateResponse = response.body();
                    // A read update succeeds only with reason code 5.
                    if (readUpdateResponse == null ||
                            readUpdateResponse.hasError() ||
                            readUpdateResponse.getReason().getCode() != 5) {
                        CrispStore.getInstance().onConversationReadError(
                                new CrispAPIConversationReadUpdateReason(0),
                                listener
                        );
                    } else {
                        // The store receives the raw ids rather than a conversation object,
                        // because this method is never given one.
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
                        // This follows the same single-read and fallback rules as the other error
                        // paths, with any failure in parsing falling back to reason 0.
                        bodyString = errorBody.string();
                        final CrispAPIConversationReadUpdateResponse readUpdateResponse;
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

}
