package im.crisp.app.store;

import android.content.Context;
import androidx.annotation.NonNull;
import im.crisp.app.CrispNotificationService;
import im.crisp.app.database.CrispDatabase;
import im.crisp.app.database.CrispPreferences;
import im.crisp.app.database.CrispPreferencesV1;
import im.crisp.app.database.repositories.CrispConversationRepository;
import im.crisp.app.database.repositories.CrispMessageRepository;
import im.crisp.app.database.repositories.CrispOperatorRepository;
import im.crisp.app.database.repositories.CrispSessionRepository;
import im.crisp.app.database.repositories.CrispUserProfileRepository;
import im.crisp.app.database.repositories.CrispUserScheduleRepository;
import im.crisp.app.network.bus.GifsListedEvent;
import im.crisp.app.network.bus.LogoutEvent;
import im.crisp.app.network.bus.UnreadCountUpdatedEvent;
import im.crisp.app.network.bus.conversation.ConversationAddedEvent;
import im.crisp.app.network.bus.conversation.ConversationUpdatedEvent;
import im.crisp.app.network.bus.message.MessagesUpdatedEvent;
import im.crisp.app.network.bus.operator.OperatorAddedEvent;
import im.crisp.app.network.bus.operator.OperatorUpdatedEvent;
import im.crisp.app.network.rest.CrispAPI;
import im.crisp.app.network.serial.body.CrispAPIScheduleUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIUserProfileUpdateBody;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.CrispAPIScheduleData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageChannel;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.events.inbound.MediaAnimationListedEvent;
import im.crisp.app.network.serial.events.inbound.MessageAcknowledgeReadReceivedEvent;
import im.crisp.app.network.serial.events.inbound.MessageAcknowledgeReadSentEvent;
import im.crisp.app.network.serial.events.inbound.MessageRemovedEvent;
import im.crisp.app.network.serial.events.inbound.WebsiteUpdateOperatorsAvailabilityEvent;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
import im.crisp.app.network.serial.reason.CrispAPILoginReason;
import im.crisp.app.network.serial.reason.CrispAPILogoutReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorReason;
import im.crisp.app.network.serial.reason.CrispAPIRecoverReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleGetReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserAccountDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenGenerateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenReason;
import im.crisp.app.network.socket.CrispSocket;
import im.crisp.app.utils.AmplitudeWrapper;
import im.crisp.app.utils.FCMModule;
import im.crisp.client.Crisp;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CrispStore {
  public interface SessionListener {
    void onSessionResolved(CrispAPILoginData data);
  }

  public interface RecoverListener {
    void onEmailSent();

    void onRecoverError(CrispAPIRecoverReason reason);
  }

  public interface LoginListener {
    void onSessionCreated(@NonNull CrispAPILoginData data);

    void onTokenRequired();

    void onConfirmRequired();

    void onLoginError(CrispAPILoginReason reason);
  }

  public interface LogoutListener {
    void onSessionDeleted();

    void onLogoutError(CrispAPILogoutReason reason);
  }

  public interface UserAccountDeleteListener {
    void onUserAccountDeleted();

    void onUserAccountDeleteError(CrispAPIUserAccountDeleteReason reason);
  }

  public interface UserProfileListener {
    void onUserProfileResolved(@NonNull CrispAPIUserProfileData data);

    void onUserProfileError(CrispAPIUserProfileReason reason);
  }

  public interface UserProfileUpdateListener {
    void onUserProfileUpdated(@NonNull CrispAPIUserProfileData data);

    void onUserProfileUpdateError(CrispAPIUserProfileUpdateReason reason);
  }

  public interface UserScheduleListener {
    void onUserScheduleResolved(@NonNull CrispAPIScheduleData data);

    void onUserScheduleError(CrispAPIScheduleGetReason reason);
  }

  public interface UserScheduleUpdateListener {
    void onUserScheduleUpdated(@NonNull CrispAPIScheduleData data);

    void onUserScheduleUpdateError(CrispAPIScheduleUpdateReason reason);
  }

  public interface UserTokenListener {
    void onUserTokenResolved(@NonNull CrispAPIUserProfileData data);

    void onUserTokenError(CrispAPIUserTokenReason reason);
  }

  public interface UserTokenGenerateListener {
    void onUserTokenGenerated(String token);

    void onUserTokenError(CrispAPIUserTokenGenerateReason reason);
  }

  public interface ConversationListener {
    void onConversationResolved(@NonNull CrispAPIConversationData data);

    void onConversationError(CrispAPIConversationReason reason);
  }

  public interface OperatorListener {
    void onOperatorResolved(@NonNull CrispAPIOperatorData data);

    void onOperatorError(CrispAPIOperatorReason reason);
  }

  private final Context appContext;

  private void onMessagesReadByVisitor(@NonNull MessageAcknowledgeReadReceivedEvent event) {
    final String websiteId = event.getWebsiteId();
    final String sessionId = event.getSessionId();
    final List fingerprints = event.getFingerprints();
    final CrispAPIMessageChannel origin = event.getOrigin();

    runOnDbThread(
        () -> {
          CrispAPIConversationData conversation =
              CrispConversationRepository.get(websiteId, sessionId);
          // The conversation is not stored locally, so it is fetched instead of being updated. The
          // fetched copy is announced as added; the read state in this event is not applied to it
          // here.
          if (conversation == null) {
            getConversation(
                websiteId,
                sessionId,
                false,
                new ConversationListener() {
                  @Override
                  public void onConversationResolved(@NonNull CrispAPIConversationData data) {
                    EventBus.getDefault().post(new ConversationAddedEvent(data));
                  }

                  @Override
                  public void onConversationError(CrispAPIConversationReason reason) {}
                });

          } else {
            // Fetch affected messages from storage
            List<CrispAPIMessageData> messages =
                CrispMessageRepository.getMessages(websiteId, sessionId, fingerprints);

            // No message found?
            if (messages == null) {
              return;
            }

            // Update fetched messages
            for (CrispAPIMessageData message : messages) {
              message.markAsRead(origin);
            }

            // Save messages to storage
            int insertedCount = CrispMessageRepository.insertAll(messages);
            // Save failure?
            if (insertedCount != messages.size()) {
              return;
            }

            // Broadcast updated messages in event
            EventBus.getDefault().post(new MessagesUpdatedEvent(websiteId, sessionId, messages));

            // Update conversation last read fingerprint?
            conversation.onMessagesRead(fingerprints.size(), true /* readByVisitor */);
            // Reloads every stored message of the session, not just the acknowledged ones, so the
            // latest read position is computed over the whole conversation. If the reload returns
            // null, the conversation is left unsaved even though onMessagesRead already changed it
            // in memory.
            messages = CrispMessageRepository.getMessages(websiteId, sessionId);
            if (null != messages) {
              Long latestSeen =
                  CrispAPIMessageData.getLatestMessageReadByVisitor(
                      messages, conversation.getLatestMessageReadByVisitor());
              // A null result means no newer read position was found. The conversation is then not
              // saved and no update event is posted.
              if (null != latestSeen) {
                conversation.setLatestMessageReadByVisitor(latestSeen);
                boolean success = CrispConversationRepository.insert(conversation);
                if (success) {
                  EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
                }
              }
            }
          }
        });
  }

  private void onMessagesReadByOperator(@NonNull MessageAcknowledgeReadSentEvent event) {
    final String websiteId = event.getWebsiteId();
    final String sessionId = event.getSessionId();
    final List fingerprints = event.getFingerprints();

    runOnDbThread(
        () -> {
          CrispAPIConversationData conversation =
              CrispConversationRepository.get(websiteId, sessionId);
          if (conversation == null) {
            getConversation(
                websiteId,
                sessionId,
                false,
                new ConversationListener() {
                  @Override
                  public void onConversationResolved(@NonNull CrispAPIConversationData data) {
                    EventBus.getDefault().post(new ConversationAddedEvent(data));
                    // A conversation fetched remotely may already be fully read. Its notifications
                    // are cleared the same way as on the stored-conversation path.
                    if (data.getUnreadForOperator() <= 0) {
                      CrispNotificationService.cancelNotificationForSessions(
                          appContext, Collections.singletonList(data.getSessionId()));
                    }
                  }

                  @Override
                  public void onConversationError(CrispAPIConversationReason reason) {}
                });

          } else {
            // Update unread counter
            int messagesRead = fingerprints.size();
            // Unlike the visitor path, operator reads change only the conversation counter. Stored
            // messages are not marked as read here.
            conversation.onMessagesRead(messagesRead, false /* readByVisitor */);

            // Save conversation to storage
            boolean insertedCount = CrispConversationRepository.insert(conversation);
            // Save failure?
            if (!insertedCount) {
              return;
            }

            // Broadcast updated conversation in event
            EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));

            // Broadcast global unread counter update
            onUnreadCountUpdated(-messagesRead);

            // Cancel Android notifications for the given session
            if (conversation.getUnreadForOperator() <= 0) {
              CrispNotificationService.cancelNotificationForSessions(
                  appContext, Collections.singletonList(sessionId));
            }
          }
        });
  }

  private void onMessageRemoved(@NonNull MessageRemovedEvent event) {
    final long messageFingerprint = event.getFingerprint();

    runOnDbThread(
        () -> {
          CrispAPIMessageData message = CrispMessageRepository.getMessage(messageFingerprint);
          // The removal is ignored when the message is not stored locally. The bus event carries
          // the message as it was read before removal, so subscribers still get its data.
          if (message != null) {
            CrispMessageRepository.remove(event.getFingerprint());
            final im.crisp.app.network.bus.message.MessageRemovedEvent messageRemovedEvent =
                new im.crisp.app.network.bus.message.MessageRemovedEvent(message);
            EventBus.getDefault().post(messageRemovedEvent);
          }
        });
  }

  private void onOperatorAvailabilityUpdate(
      @NonNull WebsiteUpdateOperatorsAvailabilityEvent event) {
    final String operatorId = event.getOperatorUserId();

    runOnDbThread(
        () -> {
          CrispAPIOperatorData operator = CrispOperatorRepository.get(operatorId);
          // A known operator is updated in place. An unknown one is fetched in full and announced
          // as added; the availability in this event is not applied to the fetched copy.
          if (operator != null) {
            operator.setAvailability(event.getOperatorAvailability());
            boolean success = CrispOperatorRepository.insert(operator);
            if (success) {
              EventBus.getDefault().post(new OperatorUpdatedEvent(operator));
            }

          } else {
            getOperator(
                event.getWebsiteId(),
                operatorId,
                new OperatorListener() {
                  @Override
                  public void onOperatorResolved(@NonNull CrispAPIOperatorData data) {
                    EventBus.getDefault().post(new OperatorAddedEvent(data));
                  }

                  @Override
                  public void onOperatorError(CrispAPIOperatorReason reason) {}
                });
          }
        });
  }

  private void onMediaAnimationListed(@NonNull MediaAnimationListedEvent event) {
    EventBus.getDefault().post(new GifsListedEvent(event.getResults()));
  }

  private void onUnreadCountUpdated(int unreadCountIncrement) {
    // A zero increment would not change any counter, so no event is posted.
    if (unreadCountIncrement == 0) {
      return;
    }

    EventBus.getDefault()
        .post(new UnreadCountUpdatedEvent(unreadCountIncrement));
  }

  /**
   * Session
   */

  public final void getSession(@NonNull SessionListener sessionListener) {
    runOnDbThread(
        () -> {
          // Read session from the new location
          CrispAPILoginData session = CrispSessionRepository.get();
          // The current store is checked first. The v1 preferences are read only when it has no
          // session.
          if (session != null) {
            runOnUIThread(() -> sessionListener.onSessionResolved(session));
          } else {
            restoreV1Session(sessionListener);
          }
        });
  }

  /**
   * Copies a session from v1 preferences into the session repository. It runs on the database
   * thread through getSession. The listener receives null when there is no v1 session or when the
   * copy cannot be saved, so the caller treats both cases as logged out.
   */
  private void restoreV1Session(@NonNull SessionListener sessionListener) {
    // Read v1 session
    CrispAPILoginData session = CrispPreferencesV1.getInstance().restoreSession();
    if (session != null) {

      // Save session to v2
      boolean success = CrispSessionRepository.insert(session);
      if (success) {
        runOnUIThread(() -> sessionListener.onSessionResolved(session));

      } else {
        runOnUIThread(() -> sessionListener.onSessionResolved(null));
      }

    } else {
      runOnUIThread(() -> sessionListener.onSessionResolved(null));
    }
  }

  /**
   * Socket teardown and database clearing are queued on their own threads, so they may finish
   * after this method returns. Preferences, the REST service and analytics are reset synchronously
   * on the calling thread. LogoutEvent is posted last, and possibly before the database is empty.
   */
  public final void clearSession() {
    // Close socket connection
    runOnSocketThread(
        () -> {
          CrispSocket socket = CrispSocket.getInstance();
          if (socket != null) {
            socket.disconnect(true);
          }

          // Clear native messaging state
          Crisp.resetChatSession(appContext);
        });

    // Clear database
    runOnDbThread(() -> CrispDatabase.getInstance().clear());

    // Clear preferences
    CrispPreferences.getInstance().clear();

    // Clear V1 preferences
    CrispPreferencesV1.getInstance().clear();

    // Clear REST authenticated service
    CrispAPI.clearAuthenticatedService();

    // Reset Amplitude
    AmplitudeWrapper.getInstance().reset();

    // Interact with store subscribers
    EventBus.getDefault().post(new LogoutEvent());
  }

  /**
   * User: recover account
   */

  public final void recover(String email, @NonNull RecoverListener listener) {
    runOnRESTThread(() -> CrispAPI.recover(appContext, email, listener));
  }

  public final void onEmailSent(@NonNull RecoverListener listener) {
    runOnUIThread(listener::onEmailSent);
  }

  public final void onRecoverError(CrispAPIRecoverReason reason,
      @NonNull RecoverListener listener) {
    runOnUIThread(() -> listener.onRecoverError(reason));
  }

  /**
   * User: login
   */

  public final void login(String email, String password, @NonNull LoginListener listener) {
    login(email, password, false, listener);
  }

  public final void login(String email, String password, boolean tfaTrust,
      @NonNull LoginListener listener) {
    login(email, password, tfaTrust, null, listener);
  }

  public final void login(String email, String password, boolean tfaTrust, String tfaToken,
      @NonNull LoginListener listener) {
    runOnRESTThread(() -> CrispAPI.login(appContext, email, password, tfaTrust, tfaToken, listener));
  }

  /**
   * The session is saved before the caller is told. If saving fails, the caller gets a login error
   * with reason 0 even though the server accepted the credentials.
   */
  public final void onSessionCreated(CrispAPILoginData data, LoginListener listener) {
    runOnDbThread(
        () -> {
          if (CrispSessionRepository.insert(data)) {
            runOnUIThread(() -> listener.onSessionCreated(data));
          } else {
            runOnUIThread(() -> listener.onLoginError(new CrispAPILoginReason(0)));
          }
        });
  }

  public final void onTokenRequired(@NonNull LoginListener listener) {
    runOnUIThread(listener::onTokenRequired);
  }

  public final void onConfirmRequired(@NonNull LoginListener listener) {
    runOnUIThread(listener::onConfirmRequired);
  }

  public final void onLoginError(CrispAPILoginReason reason,
      @NonNull LoginListener listener) {
    runOnUIThread(() -> listener.onLoginError(reason));
  }

  /**
   * Session: logout
   */

  public final void logout(@NonNull LogoutListener listener) {
    // The push token is looked up first so that this device's notification provider is removed
    // while the session is still authenticated. The logout request is sent even when there is no
    // token.
    FCMModule.getToken(
        (token) ->
            runOnRESTThread(
                () -> {
                  if (token != null) {
                    CrispAPI.removeNotificationProvider(appContext, token);
                  }
                  CrispAPI.logout(appContext, listener);
                }));
  }

  /**
   * Local state is cleared before the listener is called. The listener runs on the UI thread after
   * the other clearing work has been queued, which may be before the database clear finishes.
   */
  public final void onSessionDeleted(@NonNull LogoutListener listener) {
    // Clear application state
    clearSession();

    // Interact with caller
    runOnUIThread(listener::onSessionDeleted);
  }

  public final void onLogoutError(CrispAPILogoutReason reason,
      @NonNull LogoutListener listener) {
    // onAuthenticatedError returns true when it has already dealt with the error itself. In that
    // case the listener is not called. The same pattern is used by every error handler below.
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onLogoutError(reason));
    }
  }

  /**
   * User: delete account
   */

  public final void deleteAccount(String password, @NonNull UserAccountDeleteListener listener) {
    runOnRESTThread(() -> CrispAPI.deleteAccount(appContext, password, listener));
  }

  public final void onUserAccountDeleted(@NonNull UserAccountDeleteListener listener) {
    runOnUIThread(listener::onUserAccountDeleted);
  }

  public final void onUserAccountDeleteError(CrispAPIUserAccountDeleteReason reason,
      @NonNull UserAccountDeleteListener listener) {
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onUserAccountDeleteError(reason));
    }
  }

  /**
   * User: get profile
   */

  public final void getUserProfile(@NonNull UserProfileListener listener) {
    runOnDbThread(
        () -> {
          CrispAPIUserProfileData profileData = CrispUserProfileRepository.get();
          // The cached profile is delivered first. If it is missing or stale, a REST fetch
          // follows, so the listener can be called twice: once from the cache and once with fresh
          // data.
          if (profileData != null) {
            runOnUIThread(() -> listener.onUserProfileResolved(profileData));
          }

          if (profileData == null || profileData.mustBeFetched()) {
            runOnRESTThread(() -> CrispAPI.userProfile(appContext, listener));
          }
        });
  }

  public final void onUserProfileResolved(
      @NonNull CrispAPIUserProfileData data, @NonNull UserProfileListener listener) {
    // Update timestamp
    data.setTimestamp();

    runOnDbThread(
        () -> {
          boolean success = CrispUserProfileRepository.insert(data);
          if (success) {
            runOnUIThread(() -> listener.onUserProfileResolved(data));

          } else {
            // Reason 0 marks a local storage failure rather than a server error.
            runOnUIThread(() -> listener.onUserProfileError(new CrispAPIUserProfileReason(0)));
          }
        });
  }

  public final void onUserProfileError(CrispAPIUserProfileReason reason,
      @NonNull UserProfileListener listener) {
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onUserProfileError(reason));
    }
  }

  /**
   * User: update profile
   */

  public final void updateUserProfile(CrispAPIUserProfileUpdateBody body,
      @NonNull UserProfileUpdateListener listener) {
    runOnRESTThread(() -> CrispAPI.updateUserProfile(appContext, body, listener));
  }

  /**
   * Only the one field named by the update target is copied onto the fetched profile. A target not
   * handled by the switch saves the profile unchanged. Because getUserProfile may call back twice,
   * the profile can be saved and the listener notified twice.
   */
  public final void onUserProfileUpdated(CrispAPIUserProfileUpdateBody profileUpdate,
      @NonNull UserProfileUpdateListener listener) {
    // Refresh profile
    getUserProfile(
        new UserProfileListener() {
          @Override
          public void onUserProfileResolved(@NonNull CrispAPIUserProfileData data) {
            // Apply the updated field to the profile
            switch (profileUpdate.getTarget()) {
              case FIRSTNAME:
                data.setFirstname(profileUpdate.getFirstname());
                break;

              case LASTNAME:
                data.setLastname(profileUpdate.getLastname());
                break;

              case EMAIL:
                data.setEmail(profileUpdate.getEmail());
                break;

              case PHONE:
                data.setPhone(profileUpdate.getPhone());
                break;

              case AVATAR:
                data.setAvatar(profileUpdate.getAvatar());
                break;

              case LOCALE:
                data.setLocale(profileUpdate.getLocale());
                break;

              default:
                break;
            }

            // Re-save profile
            runOnDbThread(
                () -> {
                  boolean success = CrispUserProfileRepository.insert(data);
                  if (success) {
                    runOnUIThread(() -> listener.onUserProfileUpdated(data));

                  } else {
                    runOnUIThread(
                        () ->
                            listener.onUserProfileUpdateError(new CrispAPIUserProfileUpdateReason(0)));
                  }
                });
          }

          @Override
          public void onUserProfileError(CrispAPIUserProfileReason reason) {
            // Unlike the other paths, this error is passed to the listener directly, not through
            // runOnUIThread. It therefore reaches the listener on whatever thread called it.
            listener.onUserProfileUpdateError(new CrispAPIUserProfileUpdateReason(0));
          }
        });
  }

  public final void onUserProfileUpdateError(CrispAPIUserProfileUpdateReason reason,
      @NonNull UserProfileUpdateListener listener) {
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onUserProfileUpdateError(reason));
    }
  }

  /**
   * User: get schedule
   */

  public final void getSchedule(boolean force, @NonNull UserScheduleListener listener) {
    getSchedule(true, force, listener);
  }

  public final void getSchedule(boolean useCache, boolean force,
      @NonNull UserScheduleListener listener) {
    runOnDbThread(
        () -> {
          CrispAPIScheduleData data = CrispUserScheduleRepository.get();
          if (data != null && useCache) {
            runOnUIThread(() -> listener.onUserScheduleResolved(data));
          }

          // With useCache false the stored schedule is neither delivered nor trusted, so the
          // server is always queried. force also queries the server, but the cached copy is still
          // delivered first when useCache is true.
          if (data == null || !useCache || data.mustBeFetched() || force) {
            runOnRESTThread(() -> CrispAPI.schedule(appContext, listener));
          }
        });
  }

  public final void onUserScheduleResolved(
      @NonNull CrispAPIScheduleData data, @NonNull UserScheduleListener listener) {
    data.setTimestamp();

    runOnDbThread(
        () -> {
          boolean success = CrispUserScheduleRepository.insert(data);
          if (success) {
            runOnUIThread(() -> listener.onUserScheduleResolved(data));

          } else {
            runOnUIThread(() -> listener.onUserScheduleError(new CrispAPIScheduleGetReason(0)));
          }
        });
  }

  public final void onUserScheduleError(CrispAPIScheduleGetReason reason,
      @NonNull UserScheduleListener listener) {
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onUserScheduleError(reason));
    }
  }

  /**
   * User: update schedule
   */

  public final void updateSchedule(CrispAPIScheduleUpdateBody body,
      @NonNull UserScheduleUpdateListener listener) {
    runOnRESTThread(() -> CrispAPI.updateSchedule(appContext, body, listener));
  }

  /**
   * The cache is bypassed so the listener receives the schedule as the server now has it, and
   * receives it only once.
   */
  public final void onUserScheduleUpdated(@NonNull UserScheduleUpdateListener listener) {
    // Proactively fetch fresh schedule data
    getSchedule(
        false,
        true,
        new UserScheduleListener() {
          @Override
          public void onUserScheduleResolved(@NonNull CrispAPIScheduleData data) {
            listener.onUserScheduleUpdated(data);
          }

          @Override
          public void onUserScheduleError(CrispAPIScheduleGetReason reason) {
            // Fetch failures are reported as an update error with reason 0. The original get
            // reason is dropped.
            listener.onUserScheduleUpdateError(new CrispAPIScheduleUpdateReason(0));
          }
        });
  }

  public final void onUserScheduleUpdateError(CrispAPIScheduleUpdateReason reason,
      @NonNull UserScheduleUpdateListener listener) {
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onUserScheduleUpdateError(reason));
    }
  }

  /**
   * User: Is token configured?
   */

  public final void isTokenConfigured(@NonNull UserTokenListener listener) {
    runOnRESTThread(() -> CrispAPI.isTokenConfigured(appContext, listener));
  }

  /**
   * The profile is read from the cache and possibly from the server, so the flag may be applied,
   * saved and reported twice.
   */
  public final void onUserTokenResolved(boolean isConfigured,
      @NonNull UserTokenListener listener) {
    // Refresh user profile
    getUserProfile(
        new UserProfileListener() {
          @Override
          public void onUserProfileResolved(@NonNull CrispAPIUserProfileData data) {
            // Update token configuration flag
            data.setTokenConfigured(isConfigured);

            // Re-save profile
            runOnDbThread(
                () -> {
                  boolean success = CrispUserProfileRepository.insert(data);
                  if (success) {
                    runOnUIThread(() -> listener.onUserTokenResolved(data));

                  } else {
                    runOnUIThread(() -> listener.onUserTokenError(new CrispAPIUserTokenReason(0)));
                  }
                });
          }

          @Override
          public void onUserProfileError(CrispAPIUserProfileReason reason) {
            // Called directly without runOnUIThread, like the profile-update error path above.
            listener.onUserTokenError(new CrispAPIUserTokenReason(0));
          }
        });
  }

  public final void onUserTokenError(CrispAPIUserTokenReason reason,
      @NonNull UserTokenListener listener) {
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onUserTokenError(reason));
    }
  }

  /**
   * User: Generate a token
   */

  public final void generateToken(@NonNull UserTokenGenerateListener listener) {
    runOnRESTThread(() -> CrispAPI.generateToken(appContext, listener));
  }
}
