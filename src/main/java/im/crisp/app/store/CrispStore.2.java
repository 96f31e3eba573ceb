package im.crisp.app.store;

import android.content.Context;
import im.crisp.app.CrispNotificationService;
import im.crisp.app.database.repositories.CrispConversationRepository;
import im.crisp.app.database.repositories.CrispMessageRepository;
import im.crisp.app.database.repositories.CrispOperatorRepository;
import im.crisp.app.database.repositories.CrispPeopleProfileRepository;
import im.crisp.app.database.repositories.CrispSessionRepository;
import im.crisp.app.database.repositories.CrispVisitorRepository;
import im.crisp.app.network.bus.conversation.ConversationAddedEvent;
import im.crisp.app.network.bus.conversation.ConversationPagesSyncedEvent;
import im.crisp.app.network.bus.conversation.ConversationRemovedEvent;
import im.crisp.app.network.bus.conversation.ConversationUpdatedEvent;
import im.crisp.app.network.bus.message.MessageAddedEvent;
import im.crisp.app.network.bus.visitor.VisitorAddedEvent;
import im.crisp.app.network.bus.visitor.VisitorUpdatedEvent;
import im.crisp.app.network.serial.data.CrispAPIGeolocationData;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationPage;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageGenericContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageNoteContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageTextContent;
import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorData;
import im.crisp.app.network.serial.events.inbound.MessageComposeReceiveEvent;
import im.crisp.app.network.serial.events.inbound.MessageComposeSendEvent;
import im.crisp.app.network.serial.events.inbound.MessageUpdatedEvent;
import im.crisp.app.network.serial.events.inbound.PeopleBindSessionEvent;
import im.crisp.app.network.serial.events.inbound.PeopleProfileUpdatedEvent;
import im.crisp.app.network.serial.events.inbound.SessionRemovedEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetEmailEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetMentionsEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetNicknameEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetOpenedClosedEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetParticipantsEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetPhoneEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetRoutingEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetSegmentsEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetStateEvent;
import im.crisp.app.network.serial.events.inbound.SessionSyncGeolocationEvent;
import im.crisp.app.network.serial.events.inbound.SessionSyncLocalesEvent;
import im.crisp.app.network.serial.events.inbound.SessionSyncPagesEvent;
import im.crisp.app.network.serial.events.inbound.SessionSyncSystemEvent;
import im.crisp.app.network.serial.events.inbound.SessionSyncTimezoneEvent;
import im.crisp.app.network.serial.events.inbound.SessionVerifyUpdateEvent;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorReason;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the local database in step with realtime session, people and message events. Each handler
 * reads the stored record, changes it and writes it back through runOnDbThread. A bus event is
 * posted only when the repository reports the write succeeded, so subscribers never hear about a
 * change that was not stored.
 */
public class CrispStore {

    private final Context appContext;

    /**
     * Callback for an asynchronous conversation fetch. It reports either the resolved data or a
     * failure reason.
     */
    public interface ConversationListener {
        void onConversationResolved(CrispAPIConversationData conversation);

        void onConversationError(CrispAPIConversationReason reason);
    }

    /**
     * Callback for an asynchronous operator fetch. It reports either the resolved data or a
     * failure reason.
     */
    public interface OperatorListener {
        void onOperatorResolved(CrispAPIOperatorData operator);

        void onOperatorError(CrispAPIOperatorReason reason);
    }

    // Conversations

    private void onSessionEmailSet(SessionSetEmailEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            // An event for a session that is not stored locally is dropped. The same rule applies
            // in the single-field handlers below.
            if (conversation == null) return;

            conversation.setVisitorEmail(payload.getEmail());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.EMAIL, conversation));
        });
    }

    private void onSessionMentionsSet(SessionSetMentionsEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            // Mentions are added to the stored ones rather than replacing them.
            conversation.addMentions(payload.getMentions());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.MENTIONS, conversation));
        });
    }

    private void onSessionRoutingSet(SessionSetRoutingEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setAssignedOperator(payload.getRoutingId());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.ASSIGNED, conversation));
        });
    }

    private void onSessionPhoneSet(SessionSetPhoneEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setVisitorPhone(payload.getPhone());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.PHONE, conversation));
        });
    }

    private void onSessionNicknameSet(SessionSetNicknameEvent payload) {
        final String sessionId = payload.getSessionId();
        final String nickname = payload.getNickname();

        runOnDbThread(() -> {
            // The conversation and the visitor are updated on their own. A missing conversation
            // does not stop the visitor update, and the visitor is looked up by session id alone.
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), sessionId);
            if (conversation != null) {
                conversation.setVisitorNickname(nickname);
                if (CrispConversationRepository.insert(conversation))
                    EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.NICKNAME, conversation));
            }

            CrispAPIVisitorData visitor = CrispVisitorRepository.get(sessionId);
            if (visitor != null) {
                visitor.setNickname(nickname);
                if (CrispVisitorRepository.insert(visitor))
                    EventBus.getDefault().post(new VisitorUpdatedEvent(visitor));
            }
        });
    }

    private void onSessionParticipantsSet(SessionSetParticipantsEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setParticipants(payload.getParticipants());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.PARTICIPANTS, conversation));
        });
    }

    private void onSessionSegmentsSet(SessionSetSegmentsEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setConversationSegments(payload.getSegments());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.SEGMENTS, conversation));
        });
    }

    private void onSessionStateSet(SessionSetStateEvent payload) {
        final String websiteId = payload.getWebsiteId();
        final String sessionId = payload.getSessionId();

        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(websiteId, sessionId);

            // An unknown session is fetched rather than dropped, and it is announced as added, not
            // updated. Fetch errors are ignored, so the state change is lost if the fetch fails.
            if (conversation == null) {
                // Conversation is missing locally, fetch it and announce it as added
                getConversation(websiteId, sessionId, false, new ConversationListener() {
                    @Override public void onConversationResolved(CrispAPIConversationData data) {
                        EventBus.getDefault().post(new ConversationAddedEvent(data));
                    }

                    @Override public void onConversationError(CrispAPIConversationReason reason) {}
                });
                return;
            }

            // The operator unread count is read before updateState runs, so the amount subtracted
            // is the count stored before this change. Only the RESOLVED state lowers the global
            // unread total.
            if (payload.getState() == CrispAPIConversationData.State.RESOLVED)
                onUnreadCountUpdated(-conversation.getUnreadForOperator());

            conversation.updateState(payload.getState());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
        });
    }

    private void onSessionGeolocationSynced(SessionSyncGeolocationEvent payload) {
        final String sessionId = payload.getSessionId();
        final CrispAPIGeolocationData geolocation = payload.getGeolocation();

        runOnDbThread(() -> {
            // As with nickname, the geolocation goes to both the conversation and the visitor, and
            // each is skipped when absent.
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), sessionId);
            if (conversation != null) {
                conversation.setVisitorGeolocation(geolocation);
                if (CrispConversationRepository.insert(conversation))
                    EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.GEOLOCATION, conversation));
            }

            CrispAPIVisitorData visitor = CrispVisitorRepository.get(sessionId);
            if (visitor != null) {
                visitor.setGeolocation(geolocation);
                if (CrispVisitorRepository.insert(visitor))
                    EventBus.getDefault().post(new VisitorUpdatedEvent(visitor));
            }
        });
    }

    private void onSessionLocalesSynced(SessionSyncLocalesEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setVisitorLocales(payload.getLocales());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.LOCALES, conversation));
        });
    }

    private void onSessionSystemSynced(SessionSyncSystemEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setVisitorSystem(payload.getSystem());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.SYSTEM, conversation));
        });
    }

    private void onSessionTimezoneSynced(SessionSyncTimezoneEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setVisitorTimezone(payload.getTimezoneOffset());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.SYSTEM, conversation));
        });
    }

    private void onSessionPagesSynced(SessionSyncPagesEvent payload) {
        final String sessionId = payload.getSessionId();
        final List<CrispAPIConversationPage> pages = payload.getPages();
        // Sorting happens once, before the database work, so the conversation and the visitor both
        // see the same order. The visitor's last page below is whichever page this sort places at
        // index 0.
        CrispAPIConversationPage.sort(pages);

        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), sessionId);
            if (conversation != null) {
                conversation.addPages(pages);
                if (CrispConversationRepository.insert(conversation)) {
                    EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.PAGES, conversation));
                    EventBus.getDefault().post(new ConversationPagesSyncedEvent(conversation, pages));
                }
            }

            CrispAPIVisitorData visitor = CrispVisitorRepository.get(sessionId);
            if (visitor != null) {
                // The last page is taken from the first entry of the sorted list, so this branch
                // relies on the event carrying at least one page.
                CrispAPIConversationPage page = pages.get(0);
                visitor.setLastPage(page.getPageTitle(), page.getPageURL());
                if (CrispVisitorRepository.insert(visitor))
                    EventBus.getDefault().post(new VisitorUpdatedEvent(visitor));
            } else if (conversation != null) {
                CrispAPIVisitorData visitorConversation = CrispAPIVisitorData.fromConversation(conversation, true);
                if (CrispVisitorRepository.insert(visitorConversation))
                    EventBus.getDefault().post(new VisitorAddedEvent(visitorConversation));
            }
        });
    }

    private void onSessionOpenStateChanged(SessionSetOpenedClosedEvent payload, boolean opened) {
        final String websiteId = payload.getWebsiteId();
        final String sessionId = payload.getSessionId();
        final String operatorId = payload.getOperatorId();

        runOnDbThread(() -> {
            CrispAPIOperatorData operator = CrispOperatorRepository.get(operatorId);

            if (operator != null)
                onOperatorOpenedConversationChanged(operator, sessionId, websiteId, opened);
            else
                getOperator(websiteId, operatorId, new OperatorListener() {
                    @Override
                    public void onOperatorResolved(CrispAPIOperatorData data) {
                        // The resolved operator is handed back to runOnDbThread, so its repository
                        // writes take the same path as the cached-operator branch above.
                        runOnDbThread(() -> onOperatorOpenedConversationChanged(data, sessionId, websiteId, opened));
                    }

                    @Override
                    public void onOperatorError(CrispAPIOperatorReason reason) {
                    }
                });
        });
    }

    private void onOperatorOpenedConversationChanged(CrispAPIOperatorData operator,
                                                     String sessionId,
                                                     String websiteId,
                                                     boolean isOpen) {
        // The previous opened session must be captured before setOpenedConversation overwrites it.
        // It is used below to refresh the conversation the operator just left.
        final String previousOpenedSessionId = operator.getOpenedConversation();
        // Closing clears the opened conversation to null rather than recording the closed session
        // id.
        final String openedSessionId = isOpen ? sessionId : null;

        operator.setOpenedConversation(openedSessionId);
        // Both the conversation the operator left and the current one are refreshed, so the list
        // can redraw the opened marker on each. If the same session is opened again, it receives
        // two updates.
        if (CrispOperatorRepository.insert(operator)) {
            // Send update for previously opened conversation if any
            if (previousOpenedSessionId != null) {
                CrispAPIConversationData conversation = CrispConversationRepository.get(websiteId, previousOpenedSessionId);
                if (conversation != null)
                    EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
            }
            CrispAPIConversationData conversation = CrispConversationRepository.get(websiteId, sessionId);
            if (conversation != null) {
                EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
            }
        }
    }

    private void onSessionRemoved(SessionRemovedEvent payload) {
        final String websiteId = payload.getWebsiteId();
        final String sessionId = payload.getSessionId();

        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(websiteId, sessionId);
            if (conversation == null) return;

            // The follow-up steps run only when the removal succeeded. They post the removal, take
            // the conversation's operator unread count off the total, delete its messages and
            // cancel its notifications.
            if (CrispConversationRepository.remove(conversation)) {
                EventBus.getDefault().post(new ConversationRemovedEvent(conversation));
                onUnreadCountUpdated(-conversation.getUnreadForOperator());
                CrispMessageRepository.remove(websiteId, sessionId);

                // Cancel all message notifications related to this session
                CrispNotificationService.cancelNotificationForSessions(appContext, Collections.singletonList(sessionId));
            }
        });
    }

    private void onSessionVerified(SessionVerifyUpdateEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setVerified(payload.isVerified());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.VERIFY, conversation));
        });
    }

    // People

    private void onPeopleProfileUpdated(PeopleProfileUpdatedEvent payload) {
        runOnDbThread(() -> {
            CrispAPIPeopleProfileData peopleProfile = CrispPeopleProfileRepository.get(payload.getPeopleId());
            if (peopleProfile == null) return;

            // The set of changed properties is computed before the write and sent with the event,
            // so subscribers can tell what changed.
            final int updatedProperties = peopleProfile.update(payload.getProfile());
            if (CrispPeopleProfileRepository.insert(peopleProfile))
                EventBus.getDefault().post(new im.crisp.app.network.bus.PeopleProfileUpdatedEvent(peopleProfile, updatedProperties));
        });
    }

    private void onPeopleBoundToSession(PeopleBindSessionEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setPeopleId(payload.getPeopleId());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.PEOPLE, conversation));
        });
    }

    // Messages

    private void onVisitorMessageReceived(CrispAPIMessageData message) {
        runOnDbThread(() -> onMessageReceived(message, false));
    }

    private void onOperatorMessageReceived(CrispAPIMessageData message) {
        runOnDbThread(() -> onMessageReceived(message, true));
    }

    /**
     * Callers run this on the database thread. When no login is stored, selfUserId is null, so
     * isSelf stays false and an operator message is treated as coming from someone else.
     */
    private void onMessageReceived(CrispAPIMessageData message, boolean isOperator) {
        boolean isSelf = false;
        if (isOperator) {
            CrispAPILoginData user = CrispSessionRepository.get();
            final String selfUserId = user != null ? user.getUserId() : null;
            final String userId = message.getUserId();
            // An operator message sent by the logged-in user is posted as an update to an existing
            // message rather than as a new one.
            isSelf = userId != null && userId.equals(selfUserId);
        }

        final String websiteId = message.getWebsiteId();
        final String sessionId = message.getSessionId();

        CrispAPIConversationData conversation = CrispConversationRepository.get(websiteId, sessionId);
        if (conversation == null) {
            // Copied into a final local so the anonymous listener below can read it.
            final boolean finalIsOperator = isOperator;

            // Conversation is missing locally, fetch it, announce it as added, then store the message
            getConversation(websiteId, sessionId, false, new ConversationListener() {
                @Override
                public void onConversationResolved(CrispAPIConversationData data) {
                    EventBus.getDefault().post(new ConversationAddedEvent(data));

                    // Only visitor messages raise the global unread count. Operator messages never
                    // do.
                    if (!finalIsOperator) {
                        onUnreadCountUpdated(1);
                    }

                    // Insert the message in the local database
                    runOnDbThread(() -> CrispMessageRepository.insert(message));
                }

                @Override public void onConversationError(CrispAPIConversationReason reason) {}
            });

            return;
        }

        // Everything below runs only when the message insert reports success. When it reports
        // failure, the conversation, the events and the unread count are all left unchanged.
        if (CrispMessageRepository.insert(message)) {
            // The argument is true for visitor messages, so the conversation knows which side sent
            // it.
            conversation.onMessageReceived(!isOperator);

            String previewText = message.getContent().getPreviewText();
            // Content with no preview text keeps the previous last-message line.
            if (previewText != null) conversation.setLastMessage(previewText);
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));

            EventBus.getDefault().post(isSelf
                    ? new im.crisp.app.network.bus.message.MessageUpdatedEvent(message)
                    : new MessageAddedEvent(message));
            if (!isOperator) onUnreadCountUpdated(1);
        }
    }

    private void onMessageUpdated(MessageUpdatedEvent payload) {
        // The fingerprint and content are read outside the lambda, so the database work uses the
        // values the event held when it arrived.
        final long fingerPrint = payload.getFingerprint();
        final CrispAPIMessageContent updateContent = payload.getContent();
        runOnDbThread(() -> {
            CrispAPIMessageData message = CrispMessageRepository.getMessage(fingerPrint);
            if (message == null) return;

            CrispAPIMessageContent existingContent = message.getContent();

            // A generic content update carries only the inner value, applied to note or text content
            if (updateContent instanceof CrispAPIMessageGenericContent) {
                final String messageValue = ((CrispAPIMessageGenericContent) updateContent).getContent();
                if (existingContent instanceof CrispAPIMessageNoteContent) {
                    ((CrispAPIMessageNoteContent) existingContent).setNote(messageValue);
                } else if (existingContent instanceof CrispAPIMessageTextContent) {
                    ((CrispAPIMessageTextContent) existingContent).setText(messageValue);
                }
            } else {
                // Content is only replaced when its class matches the existing one
                if (updateContent.getClass().equals(existingContent.getClass())) message.setContent(updateContent);
            }

            // Update the message in the local database
            if (CrispMessageRepository.update(message))
                EventBus.getDefault().post(new im.crisp.app.network.bus.message.MessageUpdatedEvent(message));
        });
    }

    private void onVisitorMessageCompose(MessageComposeSendEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            // The visitor compose state is always written when the conversation exists. Unlike the
            // operator case, there is no changed-check.
            conversation.updateVisitorCompose(payload.toVisitor());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
        });
    }

    private void onOperatorMessageCompose(MessageComposeReceiveEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;
            // When updateOperatorCompose returns false, the record is not written and no event is
            // posted.
            if (!conversation.updateOperatorCompose(payload.toOperator())) return;
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
        });
    }
}
