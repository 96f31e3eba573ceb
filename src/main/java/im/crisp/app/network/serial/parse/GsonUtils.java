/*
 * Builds two shared Gson instances that carry every custom serialization rule of the Crisp API
 * layer, once, when the class is first used. A static block fills a single GsonBuilder with null
 * serialization, a Date deserializer, adapters bound to message, body and reason classes, and six
 * adapter factories; three of those factories drop unset properties from outgoing request bodies.
 * It creates the compact instance first and only then switches the builder to pretty printing for
 * the second one, so the two differ in layout alone. Callers reach them through get and getPretty.
 */
package im.crisp.app.network.serial.parse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import im.crisp.app.network.serial.body.CrispAPIConversationAssignBody;
import im.crisp.app.network.serial.body.CrispAPIConversationMetaUpdateBody;
import im.crisp.app.network.serial.body.CrispAPINotificationSettingsUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIPeopleProfileUpdateBody;
import im.crisp.app.network.serial.data.message.CrispAPIMessageChannel;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageContent;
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
import im.crisp.app.network.serial.reason.CrispAPIMediaAnimationListReason;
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
import im.crisp.app.network.serial.reason.CrispAPIUserTokenUnconfigureReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsCountReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsListReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsMapPinpointReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsiteConnectEndpointsReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;

import java.util.Date;

/**
 * Keeps only static state. The static block runs on the first access to the class, so the first
 * call to get or getPretty also pays for registering every adapter and creating both instances; an
 * exception thrown there would fail class initialization.
 */
public final class GsonUtils {
    /**
     * Still referenced after initialization, but once the static block ends it has pretty printing
     * switched on, so any instance created from it later would indent its output like prettyGson
     * and would not match gson.
     */
    private static final GsonBuilder gsonBuilder;
    /**
     * Compact instance with no added whitespace, null fields written as explicit null unless a
     * factory removes the key, and every adapter from the static block. For example, a schedule
     * update body with only enabled set is first written with all its fields, then trimmed to its
     * enabled key alone.
     */
    private static final Gson gson;
    /**
     * Pretty-printing instance built from the same registrations; its output is indented across
     * lines, while the JSON content, including kept nulls and removed keys, matches what gson
     * writes.
     */
    private static final Gson prettyGson;

    static {
        // serializeNulls makes Gson write fields holding null as key: null instead of dropping
        // them; the schedule, shortcut and user profile factories rely on this, since they start
        // from the full object and remove only the keys of unset fields, so a set field can still
        // send null. registerTypeAdapter binds each adapter to the exact class named, not to its
        // subclasses, so every reason class needs its own line, each with a new
        // CrispAPIReasonTypeAdapter. Factories built on CrispTypeAdapterFactory answer only for
        // their own body class and return null for any other, letting Gson try the next adapter.
        gsonBuilder = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .registerTypeAdapter(CrispAPIMessageChannel.class, new CrispAPIMessageChannelTypeAdapter())
                .registerTypeAdapter(CrispAPIMessageContent.class, new CrispAPIMessageContentTypeAdapter())
                .registerTypeAdapter(CrispAPIMessageData.class, new CrispAPIMessageDataTypeAdapter())
                .registerTypeAdapter(CrispAPIAvailabilityStatusReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIBatchReadReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIBatchResolveReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIBucketURLGenerateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationAssignBody.class, new CrispAPIConversationAssignBodyTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationAssignReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationBlockReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationCreateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationDeleteReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationEmailTranscriptRequestReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationInitiateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationMetaUpdateBody.class, new CrispAPIConversationMetaUpdateBodyTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationMetaUpdateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationPagesReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationParticipantsSetReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationPurgeRequestReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationReadUpdateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationsReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationStateOpenUpdateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationStateUpdateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationsDataSuggestReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIConversationsSuggestedSegmentsReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIFilterReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIHelpdeskArticlesReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIHelpdeskLocalesReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPILoginReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPILogoutReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIMediaAnimationListReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIMessageSendReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIMessagesReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIMessageUpdateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIMessageRemoveReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPINotificationProviderAddReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPINotificationProviderRemoveReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPINotificationSettingsReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPINotificationSettingsUpdateBody.class, new CrispAPINotificationSettingsUpdateBodyTypeAdapter())
                .registerTypeAdapter(CrispAPINotificationSettingsUpdateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIOperatorReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIOperatorsReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIPeopleDataReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIPeopleDataUpdateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIPeopleProfileReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIPeopleProfileUpdateBody.class, new CrispAPIPeopleProfileUpdateBodyTypeAdapter())
                .registerTypeAdapter(CrispAPIPeopleProfileUpdateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIPluginsSubscriptionReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIRecoverReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIScheduleGetReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIScheduleUpdateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIShortcutCreateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIShortcutDeleteReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIShortcutUpdateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIShortcutsReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIShortcutsTagsReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPITranslateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIUserAccountDeleteReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIUserProfileReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIUserProfileUpdateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIUserTokenConfigureReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIUserTokenGenerateReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIUserTokenUnconfigureReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIVisitorsCountReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIVisitorsListReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIVisitorsMapPinpointReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIWebsiteConnectEndpointsReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapter(CrispAPIWebsitesReason.class, new CrispAPIReasonTypeAdapter())
                .registerTypeAdapterFactory(new CrispAPIBatchReadResolveTypeAdapterFactory())
                .registerTypeAdapterFactory(new CrispAPILoginTypeAdapterFactory())
                .registerTypeAdapterFactory(new CrispAPIMessageUpdateBodyTypeAdapterFactory())
                .registerTypeAdapterFactory(new CrispAPIScheduleUpdateTypeAdapterFactory())
                .registerTypeAdapterFactory(new CrispAPIShortcutTypeAdapterFactory())
                .registerTypeAdapterFactory(new CrispAPIUserProfileUpdateTypeAdapterFactory());

        // create copies the builder's current settings into the new instance, so gson stays
        // compact even though the next line changes the builder; swapping these two lines would
        // make both instances pretty-print.
        gson = gsonBuilder.create();
        // setPrettyPrinting changes the shared builder itself and returns it, and create then
        // builds a second instance with the same registered adapters and factories plus indented
        // output.
        prettyGson = gsonBuilder.setPrettyPrinting().create();
    }

    /**
     * Returns the compact instance, the same object on every call; a Gson instance can be used
     * from several threads at once, so callers need no copy of their own.
     */
    public static Gson get() {
        return gson;
    }

    /**
     * Returns the pretty-printing instance, also the same object on each call; parsing with it
     * gives the same results as get, since pretty printing only changes how JSON is written.
     */
    public static Gson getPretty() {
        return prettyGson;
    }
}
