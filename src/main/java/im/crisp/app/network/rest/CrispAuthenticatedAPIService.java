package im.crisp.app.network.rest;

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
import im.crisp.app.network.serial.body.CrispAPIMessageSendBody;
import im.crisp.app.network.serial.body.CrispAPIMessageUpdateBody;
import im.crisp.app.network.serial.body.CrispAPINotificationProviderAddBody;
import im.crisp.app.network.serial.body.CrispAPINotificationSettingsUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIPeopleDataUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIPeopleProfileUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIScheduleUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIShortcutBody;
import im.crisp.app.network.serial.body.CrispAPITranslateBody;
import im.crisp.app.network.serial.body.CrispAPIUserAccountDeleteBody;
import im.crisp.app.network.serial.body.CrispAPIUserProfileUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIUserTokenConfigureBody;
import im.crisp.app.network.serial.body.CrispAPIUserTokenUnconfigureBody;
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

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * API service (for authenticated user actions)
 */
public interface CrispAuthenticatedAPIService {
    // Query parameter keys and values
    String SEARCH_TYPE_KEY = "search_type";
    /**
     * These values go under SEARCH_TYPE_KEY in the query map given to conversations(). They are
     * sent exactly as written, so they must match what the server accepts.
     */
    String SEARCH_TYPE_VALUE_TEXT = "text";
    /**
     * This value is sent exactly as written. It must stay in step with the value the server
     * expects.
     */
    String SEARCH_TYPE_VALUE_FILTER = "filter";

    /**
     * These are raw query keys for a conversation search. Any map entry put under them is appended
     * to the request URL as-is.
     */
    String SEARCH_TYPE_FILTER_OPERATOR_KEY = "search_operator";
    /**
     * This key is sent exactly as written in the query map.
     */
    String SEARCH_TYPE_FILTER_QUERY_KEY = "search_query";

    /**
     * These are flag keys for the conversations query map and are paired with FILTER_TRUE_VALUE.
     * Retrofit drops a null map value only by throwing, so leave a flag out of the map rather than
     * setting it to null.
     */
    String FILTER_UNASSIGNED_KEY = "filter_unassigned";
    /**
     * This key is sent exactly as written in the query map.
     */
    String FILTER_ASSIGNED_KEY = "filter_assigned";

    /**
     * This is the string sent as the value of a filter query flag, such as
     * FILTER_UNASSIGNED_KEY=1. It matches the literal "=1" flags built into the helpdesk articles
     * path. Changing it to "true" would send a different value to the server.
     */
    String FILTER_TRUE_VALUE = "1";

    /**
     * Runs the /session/logout route
     *
     * @return Call object
     */
    @POST("user/session/logout")
    Call<CrispAPILogoutResponse> logout(@Body CrispAPIEmptyBody void_body);

    /**
     * Runs the conversation create route
     *
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @POST("website/{website_id}/conversation")
    @Headers("Content-Type: application/json")
    Call<CrispAPIConversationCreateResponse> conversation(
            @Path("website_id") String website_id
    );

    /**
     * Runs the /operators/list route
     *
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/operators/list")
    Call<CrispAPIOperatorsResponse> operators(
            @Path("website_id") String website_id
    );

    /**
     * Runs the /operator/view route
     *
     * @param website_id the website ID to sync with
     * @param user_id    the user ID
     * @return Call object
     */
    @GET("website/{website_id}/operator/{user_id}")
    Call<CrispAPIOperatorResponse> operator(
            @Path("website_id") String website_id,
            @Path("user_id") String user_id
    );

    /**
     * Runs the conversation state update route
     *
     * @param conversation_session_update the action body to send
     * @param website_id                  the website ID to sync with
     * @return Call object
     */
    @PATCH("website/{website_id}/conversation/{session_id}/state")
    Call<CrispAPIConversationStateUpdateResponse> updateConversationState(
            @Path("website_id") String website_id,
            @Path("session_id") String session_id,
            @Body CrispAPIConversationStateUpdateBody conversation_session_update
    );

    /**
     * Runs the /purge/* routes
     *
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @Headers("Content-Type: application/json")
    @POST("website/{website_id}/conversation/{session_id}/purge")
    Call<CrispAPIConversationPurgeRequestResponse> requestPurgeConversation(
            @Path("website_id") String website_id,
            @Path("session_id") String session_id
    );

    /**
     * Runs the /transcript/* routes
     *
     * @param conversation_email_transcript_request the action body to send
     * @param website_id                            the website ID to sync with
     * @return Call object
     */
    @POST("website/{website_id}/conversation/{session_id}/transcript")
    Call<CrispAPIConversationEmailTranscriptRequestResponse> requestEmailTranscript(
            @Path("website_id") String website_id,
            @Path("session_id") String session_id,
            @Body CrispAPIConversationEmailTranscriptRequestBody conversation_email_transcript_request
    );

    /**
     * Runs the /open/* routes
     *
     * @param conversation_session_open_update the action body to send
     * @param website_id                       the website ID to sync with
     * @return Call object
     */
    @PATCH("website/{website_id}/conversation/{session_id}/open")
    Call<CrispAPIConversationStateOpenUpdateResponse> updateConversationOpenState(
            @Path("website_id") String website_id,
            @Path("session_id") String session_id,
            @Body CrispAPIConversationStateOpenUpdateBody conversation_session_open_update
    );

    /**
     * Runs the people data view route
     *
     * @param people_id  the people ID to fetch
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/people/data/{people_id}")
    Call<CrispAPIPeopleDataResponse> peopleData(
            @Path("website_id") String website_id,
            @Path("people_id") String people_id
    );

    /**
     * Runs the people profile view route
     *
     * @param people_id  the people ID to fetch
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/people/profile/{people_id}")
    Call<CrispAPIPeopleProfileResponse> peopleProfile(
            @Path("website_id") String website_id,
            @Path("people_id") String people_id
    );

    /**
     * Runs the /people/data/* routes
     *
     * @param people_data_update the action body to send
     * @param website_id         the website ID to sync with
     * @return Call object
     */
    @PUT("website/{website_id}/people/data/{people_id}")
    Call<CrispAPIPeopleDataUpdateResponse> savePeopleData(
            @Path("website_id") String website_id,
            @Path("people_id") String people_id,
            @Body CrispAPIPeopleDataUpdateBody people_data_update
    );

    /**
     * Runs the /people/profile/* routes
     *
     * @param people_profile_update the action body to send
     * @param website_id            the website ID to sync with
     * @return Call object
     */
    @PATCH("website/{website_id}/people/profile/{people_id}")
    Call<CrispAPIPeopleProfileUpdateResponse> updatePeopleProfile(
            @Path("website_id") String website_id,
            @Path("people_id") String people_id,
            @Body CrispAPIPeopleProfileUpdateBody people_profile_update
    );

    /**
     * Runs the /notification/update route
     *
     * @param user_notification_update the action body to send
     * @return Call object
     */
    @PATCH("user/account/notification")
    Call<CrispAPINotificationSettingsUpdateResponse> updateNotificationSettings(
            @Body CrispAPINotificationSettingsUpdateBody user_notification_update
    );

    /**
     * Runs the /notification/view route
     *
     * @return Call object
     */
    @GET("user/account/notification")
    Call<CrispAPINotificationSettingsResponse> getNotificationSettings();

    /**
     * Runs the /routing/update/* routes
     *
     * @param conversation_assign_update the action body to send
     * @param website_id                 the website ID to sync with
     * @return Call object
     */
    @PATCH("website/{website_id}/conversation/{session_id}/routing")
    Call<CrispAPIConversationAssignResponse> assignConversation(
            @Path("website_id") String website_id,
            @Path("session_id") String session_id,
            @Body CrispAPIConversationAssignBody conversation_assign_update
    );

    /**
     * Runs the /read/* routes
     *
     * @param batch_read_resolve the action body to send
     * @param website_id         the website ID to sync with
     * @return Call object
     */
    @PATCH("website/{website_id}/conversation/{session_id}/read")
    Call<CrispAPIConversationReadUpdateResponse> markConversationAsRead(
            @Path("website_id") String website_id,
            @Path("session_id") String session_id,
            @Body CrispAPIConversationReadUpdateBody batch_read_resolve
    );

    /**
     * Runs the conversation pages route
     *
     * @param page       the current page to fetch
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/conversation/{session_id}/pages/{page_number}")
    Call<CrispAPIConversationPagesResponse> pages(
            @Path("website_id") String website_id,
            @Path("session_id") String session_id,
            @Path("page_number") int page
    );

    /**
     * Runs the /read/* routes
     *
     * @param batch_read_resolve the action body to send
     * @param website_id         the website ID to sync with
     * @return Call object
     */
    @PATCH("website/{website_id}/batch/read")
    Call<CrispAPIBatchReadResponse> markConversationsAsRead(
            @Path("website_id") String website_id,
            @Body CrispAPIBatchReadResolveBody batch_read_resolve
    );

    /**
     * Runs the /resolve/* routes
     *
     * @param batch_read_resolve the action body to send
     * @param website_id         the website ID to sync with
     * @return Call object
     */
    @PATCH("website/{website_id}/batch/resolve")
    Call<CrispAPIBatchResolveResponse> resolveConversations(
            @Path("website_id") String website_id,
            @Body CrispAPIBatchReadResolveBody batch_read_resolve
    );

    /**
     * Runs the message update route
     *
     * @param message_update the action body to send
     * @param website_id     the website ID to sync with
     * @return Call object
     */
    @PATCH("website/{website_id}/conversation/{session_id}/message/{fingerprint}")
    Call<CrispAPIMessageUpdateResponse> updateMessage(
            @Path("website_id") String website_id,
            @Path("session_id") String session_id,
            @Path("fingerprint") long fingerprint,
            @Body CrispAPIMessageUpdateBody message_update
    );

    /**
     * Runs the /remove/* routes
     *
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @DELETE("website/{website_id}/conversation/{session_id}/message/{fingerprint}")
    Call<CrispAPIMessageRemoveResponse> removeMessage(
            @Path("website_id") String website_id,
            @Path("session_id") String session_id,
            @Path("fingerprint") long fingerprint
    );

    /**
     * Runs the schedule view route
     *
     * @return Call object
     */
    @GET("user/account/schedule")
    Call<CrispAPIScheduleGetResponse> schedule();

    /**
     * Runs the schedule update route
     *
     * @param user_schedule_update the action body to send
     * @return Call object
     */
    @PATCH("user/account/schedule")
    Call<CrispAPIScheduleUpdateResponse> updateSchedule(@Body CrispAPIScheduleUpdateBody user_schedule_update);

    /**
     * Runs the /delete/* routes
     *
     * @param session_id the session ID to delete
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @DELETE("website/{website_id}/conversation/{session_id}")
    Call<CrispAPIConversationDeleteResponse> deleteConversation(
            @Path("website_id") String website_id,
            @Path("session_id") String session_id
    );

    /**
     * Runs the connect endpoints discovery route
     *
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/connect/endpoints")
    Call<CrispAPIWebsiteConnectEndpointsResponse> connectEndpoints(@Path("website_id") String website_id);

    /**
     * Runs the availability status route
     *
     * @return Call object
     */
    @GET("user/availability/status")
    Call<CrispAPIAvailabilityStatusResponse> availability();

    /**
     * Runs the /generate/* routes
     *
     * @return Call object
     */
    @POST("bucket/url/generate")
    Call<CrispAPIBucketURLGenerateResponse> generateBucketURL(
            @Body CrispAPIBucketURLGenerateBody bucket_url_generate_body
    );

    /**
     * Runs the /conversation-messages/* routes
     *
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/conversation/{session_id}/messages")
    Call<CrispAPIMessagesResponse> messages(
            @Path("website_id") String website_id,
            @Path("session_id") String session_id,
            @Query("timestamp_before") Long timestamp_before
    );

    /**
     * Runs the /conversation-init/* routes
     *
     * @param website_id      the website ID to sync with
     * @param conversation_id the conversation ID to sync with
     * @return Call object
     */
    @Headers("Content-Type: application/json")
    @POST("website/{website_id}/conversation/{session_id}/initiate")
    Call<CrispAPIConversationInitiateResponse> initiateConversation(
            @Path("website_id") String website_id,
            @Path("session_id") String conversation_id
    );

    /**
     * Runs the /conversations/*-data-suggest route
     *
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/conversations/suggest/data/{page}")
    Call<CrispAPIConversationsDataSuggestResponse> conversationsSuggestedData(
            @Path("website_id") String website_id,
            @Path("page") int page
    );

    /**
     * Runs the /conversations/*-segments-suggest route
     *
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/conversations/suggest/segments/{page}")
    Call<CrispAPIConversationsSuggestedSegmentsResponse> conversationsSuggestedSegments(
            @Path("website_id") String website_id,
            @Path("page") int page
    );

    /**
     * Runs the /conversations/* route
     *
     * @param page_number the page number to sync with
     * @param website_id  the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/conversations/{page}")
    Call<CrispAPIConversationsResponse> conversations(
            @Path("website_id") String website_id,
            @Path("page") int page_number,
            @QueryMap Map<String, String> query_map
    );

    /**
     * Runs the /conversation-view/* routes
     *
     * @param website_id      the website ID to sync with
     * @param conversation_id the conversation ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/conversation/{session_id}")
    Call<CrispAPIConversationResponse> conversation(
            @Path("website_id") String website_id,
            @Path("session_id") String conversation_id
    );

    /**
     * Runs the /conversation-send/* routes
     *
     * @param conversation_message_send the body to send with the call
     * @param website_id                the website ID to sync with
     * @param conversation_id           the conversation ID to sync with
     * @return Call object
     */
    @POST("website/{website_id}/conversation/{session_id}/message")
    Call<CrispAPIMessageSendResponse> sendMessage(
            @Path("website_id") String website_id,
            @Path("session_id") String conversation_id,
            @Body CrispAPIMessageSendBody conversation_message_send
    );

    /**
     * Runs the conversation filters route
     *
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/filters/{page}?type=conversation")
    Call<CrispAPIFiltersResponse> getConversationFilters(
            @Path("website_id") String website_id,
            @Path("page") int page_number
    );

    /**
     * Runs the /user-profile/* routes
     *
     * @return Call object
     */
    @GET("user/account/profile")
    Call<CrispAPIUserProfileResponse> userProfile();

    /**
     * Runs the animation media list route
     *
     * @param search_query the search query
     * @return Call object
     */
    @GET("media/animation/list")
    Call<CrispAPIMediaAnimationListResponse> listAnimationMedia(
            @Query("search_query") String search_query
    );

    /**
     * Runs the /user-token/* routes
     *
     * @return Call object
     */
    @HEAD("user/account/token")
    Call<Void> isTokenConfigured();

    /**
     * Runs the user websites route
     *
     * @return Call object
     */
    @GET("user/account/websites")
    Call<CrispAPIWebsitesResponse> websites();

    /**
     * Runs the shortcut create route
     *
     * @param shortcut_create the body to send with the call
     * @param website_id      the website ID to sync with
     * @return Call object
     */
    @POST("website/{website_id}/shortcut")
    Call<CrispAPIShortcutCreateResponse> createShortcut(
            @Path("website_id") String website_id,
            @Body CrispAPIShortcutBody shortcut_create
    );

    /**
     * Runs the shortcut update route
     *
     * @param shortcut_update the body to send with the call
     * @param website_id      the website ID to sync with
     * @return Call object
     */
    @PATCH("website/{website_id}/shortcut/{shortcut_id}")
    Call<CrispAPIShortcutUpdateResponse> updateShortcut(
            @Path("website_id") String website_id,
            @Path("shortcut_id") String shortcut_id,
            @Body CrispAPIShortcutBody shortcut_update
    );

    /**
     * Runs the token verify route
     *
     * @param secret the secret used for deriving the relevant token
     * @param token  the token that needs verification
     * @return Call object
     */
    @HEAD("user/account/token/verify")
    Call<Void> verifyToken(
            @Query("secret") String secret,
            @Query("token") String token
    );

    /**
     * Runs the visitors count route
     *
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/visitors/count")
    Call<CrispAPIVisitorsCountResponse> countVisitors(@Path("website_id") String website_id);

    /**
     * Runs the visitors list route
     *
     * @param page_number the page number to sync with
     * @param website_id  the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/visitors/list/{page_number}")
    Call<CrispAPIVisitorsListResponse> visitors(@Path("website_id") String website_id, @Path("page_number") int page_number);

    /**
     * Runs the visitors map route
     *
     * @param people_map_pinpoint_options the options to send with the call
     * @param website_id                  the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/visitors/map")
    Call<CrispAPIVisitorsMapPinpointResponse> pinpointVisitors(
            @Path("website_id") String website_id,
            @QueryMap Map<String, String> people_map_pinpoint_options
    );

    /**
     * Runs the translate route
     *
     * @param translate_create the body to send with the call
     * @param website_id       the website ID to sync with
     * @return Call object
     */
    @POST("website/{website_id}/service/translate")
    Call<CrispAPITranslateResponse> translate(
            @Path("website_id") String website_id,
            @Body CrispAPITranslateBody translate_create
    );

    /**
     * Runs the conversation participants route
     *
     * @param website_id      the website ID to sync with
     * @param conversation_id the conversation ID to sync with
     * @return Call object
     */
    @PUT("website/{website_id}/conversation/{session_id}/participants")
    Call<CrispAPIConversationParticipantsSetResponse> saveConversationParticipants(
            @Path("website_id") String website_id,
            @Path("session_id") String conversation_id,
            @Body CrispAPIConversationParticipantsSetBody participants_set
    );

    /**
     * Runs the conversation meta update route
     *
     * @param conversation_meta_update the body to send with the call
     * @param website_id               the website ID to sync with
     * @param conversation_id          the conversation ID to sync with
     * @return Call object
     */
    @PATCH("website/{website_id}/conversation/{session_id}/meta")
    Call<CrispAPIConversationMetaUpdateResponse> updateConversationMeta(
            @Path("website_id") String website_id,
            @Path("session_id") String conversation_id,
            @Body CrispAPIConversationMetaUpdateBody conversation_meta_update
    );

    /**
     * Runs the conversation block route
     *
     * @param block_create     the body to send with the call
     * @param website_id       the website ID to sync with
     * @param conversation_id  the conversation ID to sync with
     * @return Call object
     */
    @PATCH("website/{website_id}/conversation/{session_id}/block")
    Call<CrispAPIConversationBlockResponse> blockConversation(
            @Path("website_id") String website_id,
            @Path("session_id") String conversation_id,
            @Body CrispAPIConversationBlockBody block_create
    );

    /**
     * Runs the notification provider add route
     *
     * @param notification_provider_add the body to send with the call
     * @return Call object
     */
    @POST("user/account/notification/provider")
    Call<CrispAPINotificationProviderAddResponse> addNotificationProvider(
            @Body CrispAPINotificationProviderAddBody notification_provider_add
    );

    /**
     * Runs the notification provider remove route
     *
     * @param notification_provider_id the notification provider ID to remove
     * @return Call object
     */
    @DELETE("user/account/notification/provider/{notification_id}")
    Call<CrispAPINotificationProviderRemoveResponse> removeNotificationProvider(
            @Path("notification_id") String notification_provider_id
    );

    /**
     * Runs the token generate route
     *
     * @return Call object
     */
    @Headers("Content-Type: application/json")
    @POST("user/account/token/generate")
    Call<CrispAPIUserTokenGenerateResponse> generateToken();

    /**
     * Runs the token configure route
     *
     * @param user_token_configure the body to send with the call
     * @return Call object
     */
    @PUT("user/account/token")
    Call<CrispAPIUserTokenConfigureResponse> configureToken(
            @Body CrispAPIUserTokenConfigureBody user_token_configure
    );

    /**
     * Runs the token unconfigure route
     *
     * @param user_token_unconfigure the body to send with the call
     * @return Call object
     */
    @HTTP(method = "DELETE", path = "user/account/token", hasBody = true)
    Call<CrispAPIUserTokenUnconfigureResponse> unconfigureToken(
            @Body CrispAPIUserTokenUnconfigureBody user_token_unconfigure
    );

    /**
     * Runs the user profile update route
     *
     * @param user_profile_update the body to send with the call
     * @return Call object
     */
    @PATCH("user/account/profile")
    Call<CrispAPIUserProfileUpdateResponse> updateUserProfile(
            @Body CrispAPIUserProfileUpdateBody user_profile_update
    );

    /**
     * Runs the user account delete route
     *
     * @param user_account_delete the body to send with the call
     * @return Call object
     */
    @HTTP(method = "DELETE", path = "user/account", hasBody = true)
    Call<CrispAPIUserAccountDeleteResponse> deleteAccount(
            @Body CrispAPIUserAccountDeleteBody user_account_delete
    );

    /**
     * Runs the shortcut delete route
     *
     * @param shortcut_delete the shortcut ID to delete
     * @param website_id      the website ID to sync with
     * @return Call object
     */
    @DELETE("website/{website_id}/shortcut/{shortcut_id}")
    Call<CrispAPIShortcutDeleteResponse> deleteShortcut(
            @Path("website_id") String website_id,
            @Path("shortcut_id") String shortcut_delete
    );

    /**
     * Runs the helpdesk locales route
     *
     * @param page_number the page number to fetch
     * @param website_id  the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/helpdesk/locales/{page_number}")
    Call<CrispAPIHelpdeskLocalesResponse> helpdeskLocales(
            @Path("website_id") String website_id,
            @Path("page_number") int page_number
    );

    /**
     * Runs the helpdesk articles route
     *
     * @param locale     the helpdesk locale
     * @param title      the article title to search for
     * @param website_id the website ID to sync with
     * @return Call object
     */
    @GET("website/{website_id}/helpdesk/locale/{locale}/articles/1?filter_visibility_visible=1&order_visits=1")
    Call<CrispAPIHelpdeskArticlesResponse> helpdeskArticles(
            @Path("website_id") String website_id,
            @Path("locale") String locale,
            @Query("search_title") String title
    );

    /**
     * Unlike the other website routes, this path puts the website ID after the resource name. Keep
     * that order when editing it, because Retrofit fills the placeholder wherever it appears.
     */
    @GET("plugins/subscription/{website_id}")
    Call<CrispAPIPluginsSubscriptionResponse> getPluginsSubscription(@Path("website_id") String website_id);

    /**
     * The page number is an int placed in the path, so it always goes out in its decimal form.
     * Negative values are not rejected here.
     */
    @GET("website/{website_id}/shortcuts/list/{page_number}")
    Call<CrispAPIShortcutsResponse> shortcuts(@Path("website_id") String website_id, @Path("page_number") int page_number);

    /**
     * The tags route takes no page number, so a single call returns whatever the server gives for
     * the whole website.
     */
    @GET("website/{website_id}/shortcuts/tags")
    Call<CrispAPIShortcutsTagsResponse> tags(@Path("website_id") String website_id);
}
