/*
 * Hosts the chat screen: a messages list and a compose bar as child fragments, with a dead-status
 * banner and an offline banner above the list and an alert card above the compose bar. Banner and
 * alert state is read from the DataCache singleton's settings, session and first required message.
 * It is recomputed when the child fragments are first committed, after a restore, and when the
 * EventBus reports a session join or a message delivered, received or deleted. Socket and network
 * callbacks show or hide the offline banner, which pulses through an alpha animation while shown.
 * Each visible banner or alert pushes its measured height into the messages fragment as top or
 * bottom padding so the list is not covered.
 */
package im.crisp.client.internal.ui.fragment;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.client.R;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.Channels;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.ChatSessionState;
import im.crisp.client.internal.data.Settings;
import im.crisp.client.internal.data.Status;
import im.crisp.client.internal.data.content.AnimationContent;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.network.CrispSocket;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.network.events.inbound.BucketUrlUploadGeneratedEvent;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSearchedEvent;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSuggestedEvent;
import im.crisp.client.internal.network.events.inbound.MediaAnimationListedEvent;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.network.rest.CrispHttpClient;
import im.crisp.client.internal.utils.FragmentUtils;
import im.crisp.client.internal.utils.StringUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.markdown.smiley.CrispSmiley;
import im.crisp.common.utils.ThreadUtils;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Main Chat Fragment. Manages {@link MessagesFragment} & {@link ComposeFragment} components & UI.
 */
public final class ChatMainFragment extends Fragment {
    /**
     * Minimum time, in milliseconds, the status must have been dead before the banner appears: 3 *
     * 60 * 1000 = 180000.
     */
    private static final int DEAD_STATUS_BANNER_SHOW_INTERVAL = 3 * 60 * 1000; // 3 minutes

    // Dead Status Banner
    private MaterialCardView deadBanner;
    /**
     * Texts of the dead-status banner, filled from theme strings in updateUI.
     */
    private MaterialTextView deadStatus;
    private MaterialTextView deadLink;
    private MaterialTextView deadUpdates;

    // Offline Banner
    private MaterialCardView offlineBanner;
    /**
     * Target of offlineIconAnim, whose alpha pulse runs only while the offline banner is visible.
     */
    private View offlineIcon;
    private MaterialTextView offlineTitle;
    private MaterialTextView offlineDescription;
    /**
     * Built once per view in onCreateView, before onStart registers the listeners, so it is
     * non-null whenever a callback toggles the offline banner; onDestroyView cancels it.
     */
    private ObjectAnimator offlineIconAnim;

    // Alert
    private MaterialCardView alertCard;
    /**
     * Shared by all alert variants; each show method sets icon, text, click behaviour, clickable
     * and focusable flags and background, so nothing carries over from the previous variant.
     */
    private AppCompatImageView alertIcon;
    private MaterialTextView alertText;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.crisp_sdk_fragment_chat_main, container, false);

        deadBanner = view.findViewById(R.id.crisp_sdk_banner_dead);
        deadStatus = view.findViewById(R.id.crisp_sdk_banner_dead_status);
        deadLink = view.findViewById(R.id.crisp_sdk_banner_dead_link);
        deadUpdates = view.findViewById(R.id.crisp_sdk_banner_dead_updates);

        offlineBanner = view.findViewById(R.id.crisp_sdk_banner_offline);
        offlineIcon = view.findViewById(R.id.crisp_sdk_offline_icon);
        offlineTitle = view.findViewById(R.id.crisp_sdk_offline_title);
        offlineDescription = view.findViewById(R.id.crisp_sdk_offline_description);

        alertCard = view.findViewById(R.id.crisp_sdk_alert_card);
        alertIcon = view.findViewById(R.id.crisp_sdk_alert_icon);
        alertText = view.findViewById(R.id.crisp_sdk_alert_text);

        // On first creation the child fragments are added here; after a state restore the child
        // FragmentManager re-creates them itself, so adding them again would stack duplicates.
        if (savedInstanceState == null) {
            // Inflate nested fragments
            inflateNestedFragments();
        } else {
            // Restored nested fragments skip the commit callback, so the banner and alert are
            // computed once the view is attached.
            view.post(() -> {
                // Posting defers the work until the view is attached, so the padding helpers can
                // find the restored MessagesFragment through the child manager.
                showDeadStatusBanner();
                toggleAlert(view.getContext());
            });
        }

        // Runs on both paths so banner texts match the current theme even before any settings
        // event arrives.
        updateUI(requireContext());

        // Must run after offlineIcon is bound, since the animator targets that view.
        prepareOfflineIconAnimation();

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        // Paired with the removals in onStop, so event and connectivity callbacks only reach this
        // fragment while it is started.
        EventBus.getInstance().addListener(eventsListener);
        CrispHttpClient.addConnectivityListener(connectivityListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        // Removed before super.onStop so no callback arrives in the stopped state.
        EventBus.getInstance().removeListener(eventsListener);
        CrispHttpClient.removeConnectivityListener(connectivityListener);

        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // Stops the infinite pulse so the animator no longer drives a view that is being torn
        // down.
        if (offlineIconAnim != null) {
            offlineIconAnim.cancel();
        }

        super.onDestroyView();
    }

    /**
     * Adds both child fragments in a single transaction and, once it has been committed, computes
     * the dead banner and the alert.
     */
    private void inflateNestedFragments() {
        Context context = requireContext();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Messages Fragment
        final MessagesFragment messagesFragment = new MessagesFragment();
        // The placeholder ids are the keys later used by findFragmentById to reach these children
        // for padding and separator changes.
        transaction.add(R.id.crisp_sdk_fragment_messages_placeholder, messagesFragment);

        // Compose Fragment
        final ComposeFragment composeFragment = new ComposeFragment();
        transaction.add(R.id.crisp_sdk_fragment_compose_placeholder, composeFragment);

        // Callback
        transaction.runOnCommit(() -> {
            // Run on commit rather than straight after commit() because commit is asynchronous;
            // before it executes, findFragmentById returns null and the padding calls would skip
            // silently.
            showDeadStatusBanner();
            toggleAlert(context);
        });

        // Commit transaction
        transaction.commit();
    }

    /**
     * Copies theme texts into the dead and offline banners; called at creation and again on each
     * settings event so the texts follow new settings.
     */
    private void updateUI(@NonNull Context context) {
        deadStatus.setText(Theme.Text.getDeadStatus(context));
        // The link text is underlined to mark it as tappable; the click listener itself sits on
        // the whole dead banner, set in showDeadStatusBanner.
        deadLink.setText(StringUtils.underline(Theme.Text.getDeadLink(context)));
        deadUpdates.setText(Theme.Text.getDeadUpdates(context));

        offlineTitle.setText(Theme.Text.getOfflineTitle(context));
        offlineDescription.setText(Theme.Text.getOfflineDescription(context));
    }

    /**
     * Try to set chat padding based on the visible UI element(s) (dead status, offline, alert...).
     * If height is zero call the method again once the UI element is painted.
     *
     * @param view The UI element giving the padding.
     */
    private void setChatPaddingTop(@NonNull View view) {
        // If the messages fragment is not yet present, nothing happens and no retry is scheduled.
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.crisp_sdk_fragment_messages_placeholder);

        if (fragment instanceof MessagesFragment) {
            final MessagesFragment messagesFragment = (MessagesFragment) fragment;
            // Measured height is 0 when the view has just become visible and has not been laid out
            // yet.
            int viewHeight = view.getMeasuredHeight();

            if (viewHeight > 0) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Top margin is added so the list clears the banner and its gap: a banner 120 px
                // tall with a 16 px top margin gives 136 px of padding. The cast requires the
                // banner's parent to be a FrameLayout.
                int padding = viewHeight + params.topMargin;

                messagesFragment.setChatPaddingTop(padding);
            } else {
                // One-shot listener: after the next layout pass it retries with the measured view;
                // if the height is still 0, the retry registers another listener the same way.
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        setChatPaddingTop(v);

                        // Removing itself keeps later layout changes from re-applying padding
                        // after the banner has been hidden.
                        v.removeOnLayoutChangeListener(this);
                    }
                });
            }
        }
    }

    /**
     * Reset chat padding.
     */
    private void resetChatPaddingTop() {
        // Padding 0 removes the room reserved for the offline or dead banner.
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.crisp_sdk_fragment_messages_placeholder);

        if (fragment instanceof MessagesFragment) {
            final MessagesFragment messagesFragment = (MessagesFragment) fragment;

            messagesFragment.setChatPaddingTop(0);
        }
    }

    /**
     * Try to set chat padding based on the visible UI element(s) (alert...).
     * If height is zero call the method again once the UI element is painted.
     *
     * @param view The UI element giving the padding.
     */
    private void setChatPaddingBottom(@NonNull View view) {
        // Mirrors setChatPaddingTop for the alert card above the compose bar, but without adding
        // any margin.
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment messagesFragment = fragmentManager.findFragmentById(R.id.crisp_sdk_fragment_messages_placeholder);
        Fragment composeFragment = fragmentManager.findFragmentById(R.id.crisp_sdk_fragment_compose_placeholder);

        if (messagesFragment instanceof MessagesFragment) {
            int viewHeight = view.getMeasuredHeight();

            // The raw measured height is used, so an alert 96 px tall reserves exactly 96 px at
            // the bottom of the list.
            if (viewHeight > 0) {
                ((MessagesFragment) messagesFragment).setChatPaddingBottom(viewHeight);
            } else {
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        setChatPaddingBottom(v);

                        v.removeOnLayoutChangeListener(this);
                    }
                });
            }
        }

        // Runs even when the messages fragment is absent; the compose separator is hidden while an
        // alert sits above it.
        if (composeFragment instanceof ComposeFragment) {
            ((ComposeFragment) composeFragment).toggleSeparator(false);
        }
    }

    /**
     * Reset chat padding.
     */
    private void resetChatPaddingBottom() {
        // Undoes setChatPaddingBottom: zero bottom padding and the compose separator shown again.
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment messagesFragment = fragmentManager.findFragmentById(R.id.crisp_sdk_fragment_messages_placeholder);
        Fragment composeFragment = fragmentManager.findFragmentById(R.id.crisp_sdk_fragment_compose_placeholder);

        if (messagesFragment instanceof MessagesFragment) {
            ((MessagesFragment) messagesFragment).setChatPaddingBottom(0);
        }

        if (composeFragment instanceof ComposeFragment) {
            ((ComposeFragment) composeFragment).toggleSeparator(true);
        }
    }

    /**
     * Shows or hides the offline banner together with its icon pulse and the list's top padding.
     */
    private void toggleOfflineBanner(boolean show) {
        boolean showing = offlineBanner.getVisibility() == View.VISIBLE;

        // Skipping unchanged states keeps the animation from restarting and the padding from being
        // recomputed on repeated connectivity callbacks.
        if (show != showing) {
            if (show) {
                // The dead-status banner takes precedence; while it is visible an offline request
                // is ignored and the banner stays gone, so a later hide request also finds nothing
                // to change.
                if (!isDeadStatusBannerVisible()) {
                    offlineBanner.setVisibility(View.VISIBLE);

                    startOfflineIconAnimation();
                    setChatPaddingTop(offlineBanner);
                }
            } else {
                // GONE rather than INVISIBLE, so the banner gives up its layout space.
                offlineBanner.setVisibility(View.GONE);

                endOfflineIconAnimation();
                resetChatPaddingTop();
            }
        }
    }

    private void prepareOfflineIconAnimation() {
        // Alpha keyframes over one cycle: opaque until 25%, fading to 0.1 at 50%, back to opaque
        // at 75% and held to the end. With the 3000 ms duration that is full at 750 ms, dimmest at
        // 1500 ms and full again at 2250 ms.
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofKeyframe(
                "alpha",
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.25f, 1f),
                Keyframe.ofFloat(0.5f, 0.1f),
                Keyframe.ofFloat(0.75f, 1f),
                Keyframe.ofFloat(1f, 1f)
        );

        offlineIconAnim = ObjectAnimator.ofPropertyValuesHolder(offlineIcon, propertyValuesHolder);
        offlineIconAnim.setDuration(3000);
        // Animation.INFINITE is -1, the same value ValueAnimator uses for an endless repeat, so
        // the pulse runs until ended or cancelled.
        offlineIconAnim.setRepeatCount(Animation.INFINITE);
    }

    private void startOfflineIconAnimation() {
        offlineIconAnim.start();
    }

    private void endOfflineIconAnimation() {
        // end() rather than cancel() jumps to the final keyframe, leaving the icon fully opaque
        // for the next time the banner is shown.
        offlineIconAnim.end();
    }

    /**
     * Used by toggleOfflineBanner so the two top banners are not shown together.
     */
    private boolean isDeadStatusBannerVisible() {
        return deadBanner.getVisibility() == View.VISIBLE;
    }

    /**
     * Only ever makes the dead banner visible; nothing here hides it again.
     */
    private void showDeadStatusBanner() {
        DataCache dataCache = DataCache.getInstance();
        SettingsEvent settings = dataCache.getSettings();
        SessionJoinedEvent session = dataCache.getSession();
        Status status = null;

        if (session != null) {
            status = session.getStatus();
        }

        if (settings != null) {
            // Three conditions must hold: the settings enable the dead-status banner, the session
            // carries a status, and that status health is DEAD.
            if (settings.settings.statusHealthDead && status != null) {
                if (status.getHealth() == Status.Health.DEAD) {
                    Date now = new Date();
                    Date since = status.getSince();

                    // Elapsed milliseconds since the status became dead: dead since 10:00 and
                    // checked at 10:04 gives 240000, above 180000, so the banner shows; checked at
                    // 10:02 gives 120000 and nothing changes.
                    if (now.getTime() - since.getTime() > DEAD_STATUS_BANNER_SHOW_INTERVAL) {
                        // Tapping the banner opens the status channel from the cached settings,
                        // using the fragment's context.
                        deadBanner.setOnClickListener((view -> settings.channels.getStatus().open(requireContext())));
                        deadBanner.setVisibility(View.VISIBLE);

                        setChatPaddingTop(deadBanner);
                    }
                }
            }
        }
    }

    /**
     * Toggle the alert component (text & colors).
     */
    private void toggleAlert(@NonNull Context context) {
        // Picks at most one alert from cached state; without both settings and a joined session
        // the alert is hidden.
        DataCache dataCache = DataCache.getInstance();
        SettingsEvent settings = dataCache.getSettings();
        SessionJoinedEvent session = dataCache.getSession();
        ChatMessage requiredMessage = dataCache.getFirstRequiredMessage();

        if (settings != null && session != null) {
            boolean isIdentityUndefined = session.isIdentityUndefined();
            boolean isIdentityMandatory = settings.settings.mustIdentify();
            ChatSessionState sessionState = session.getState();
            boolean isWaitingReply = sessionState.isWaitingReply();
            boolean havingNewMessages = sessionState.hasNewMessages();

            // Priority order: invalid identity first, then a missing identity that is mandatory,
            // then a pending required message, a missing optional identity, a pending operator
            // reply, new messages, and otherwise no alert.
            if (session.isIdentityInvalid()) {
                showIdentityInvalidAlert(context);
            } else if (isIdentityUndefined && isIdentityMandatory) {
                showIdentityAlert(settings, true, context);
            } else {
                // Checked before the optional identity case, so a message awaiting a form entry
                // wins over the request for contact details.
                if (requiredMessage != null) {
                    showRequiredAlert(requiredMessage, context);
                } else if (isIdentityUndefined) {
                    showIdentityAlert(settings, false, context);
                } else if (isWaitingReply) {
                    showWaitReplyAlert(session, context);
                } else if (havingNewMessages) {
                    showNewMessagesAlert(context);
                } else {
                    hideAlert();
                }
            }
        } else {
            hideAlert();
        }
    }

    /**
     * Show the invalid identity alert & add listeners.
     *
     * @param context Used to retrieve Context resources.
     */
    private void showIdentityInvalidAlert(@NonNull Context context) {
        // The invalid-identity variant has no icon and a red background.
        alertIcon.setVisibility(View.GONE);

        alertText.setText(Theme.Text.getAlertEmailInvalid(context));

        // Tapping hands the identity correction to the EventBus through fixIdentity.
        alertCard.setOnClickListener((view) -> EventBus.getInstance().fixIdentity());
        alertCard.setClickable(true);
        alertCard.setFocusable(true);
        alertCard.setCardBackgroundColor(context.getResources().getColor(R.color.crisp_sdk_chat_alert_red_background));
        alertCard.setVisibility(View.VISIBLE);

        setChatPaddingBottom(alertCard);
    }

    /**
     * Show the identity alert & add listeners.
     *
     * @param settings   Used to define the required identity method.
     * @param disableMsg Whether identifying is mandatory.
     * @param context    Used to retrieve Context resources.
     */
    private void showIdentityAlert(
            @NonNull SettingsEvent settings,
            boolean disableMsg,
            @NonNull Context context
    ) {
        EnumSet<Settings.IdentifyMethod> methods = settings.settings.identifyMethods();
        // Phone wording is used only when phone is the sole allowed method: a set of just PHONE
        // selects phone, while PHONE and EMAIL together fall back to email.
        boolean requirePhoneIdentity = methods.contains(Settings.IdentifyMethod.PHONE) && methods.size() == 1;

        alertIcon.setImageResource(R.drawable.crisp_sdk_alert_notification_icon);
        alertIcon.setVisibility(View.VISIBLE);

        // disableMsg is passed to the text lookup so the wording can reflect whether identifying
        // is mandatory.
        if (requirePhoneIdentity) {
            // Phone only identity
            alertText.setText(Theme.Text.getAlertWarnReplyPhone(context, disableMsg));

            alertCard.setOnClickListener((view) -> EventBus.getInstance().focusIdentity(Settings.IdentifyMethod.PHONE));
        } else {
            // Email identity
            alertText.setText(Theme.Text.getAlertWarnReplyEmail(context, disableMsg));

            alertCard.setOnClickListener((view) -> EventBus.getInstance().focusIdentity(Settings.IdentifyMethod.EMAIL));
        }

        alertCard.setClickable(true);
        alertCard.setFocusable(true);
        alertCard.setCardBackgroundColor(context.getResources().getColor(R.color.crisp_sdk_chat_alert_yellow_background));
        alertCard.setVisibility(View.VISIBLE);

        setChatPaddingBottom(alertCard);
    }

    /**
     * Show the required form alert & add listeners.
     *
     * @param message Message with the required form.
     * @param context Used to retrieve Context resources.
     */
    private void showRequiredAlert(
            @NonNull ChatMessage message,
            @NonNull Context context
    ) {
        Resources resources = context.getResources();

        alertIcon.setImageResource(R.drawable.crisp_sdk_alert_form_icon);
        alertIcon.setVisibility(View.VISIBLE);

        alertText.setText(resources.getText(R.string.crisp_sdk_chat_chat_alerts_warn_prompt));

        // Captures the required message so the tap passes that exact message to focusMessage.
        alertCard.setOnClickListener((v) -> EventBus.getInstance().focusMessage(message));
        alertCard.setClickable(true);
        alertCard.setFocusable(true);
        alertCard.setCardBackgroundColor(resources.getColor(R.color.crisp_sdk_chat_alert_yellow_background));
        alertCard.setVisibility(View.VISIBLE);

        setChatPaddingBottom(alertCard);
    }

    /**
     * Show the wait reply alert.
     *
     * @param session Used to retrieve the number of operators available.
     * @param context Used to retrieve Context resources.
     */
    private void showWaitReplyAlert(
            @NonNull SessionJoinedEvent session,
            @NonNull Context context
    ) {
        // The waiting variant is informational: no icon, a blue background and no click handling.
        alertIcon.setVisibility(View.GONE);

        alertText.setText(Theme.Text.getAlertWaitReply(context, session.getUsersAvailable()));

        // Clearing the listener and the clickable flag undoes what a previous clickable variant
        // set on the same card.
        alertCard.setOnClickListener(null);
        alertCard.setClickable(false);
        alertCard.setFocusable(false);
        alertCard.setCardBackgroundColor(context.getResources().getColor(R.color.crisp_sdk_chat_alert_blue_background));
        alertCard.setVisibility(View.VISIBLE);

        setChatPaddingBottom(alertCard);
    }

    /**
     * Show the "New messages" alert & add listeners.
     *
     * @param context Used to retrieve Context resources.
     */
    private void showNewMessagesAlert(@NonNull Context context) {
        Resources resources = context.getResources();

        alertIcon.setImageResource(R.drawable.crisp_sdk_alert_new_messages_icon);
        alertIcon.setVisibility(View.VISIBLE);

        alertText.setText(Theme.Text.getAlertNewMessages(context));

        alertCard.setOnClickListener((v) -> EventBus.getInstance().scrollToLastMessage());
        alertCard.setClickable(true);
        alertCard.setFocusable(true);
        alertCard.setCardBackgroundColor(resources.getColor(R.color.crisp_sdk_chat_alert_blue_background));
        alertCard.setVisibility(View.VISIBLE);

        setChatPaddingBottom(alertCard);
    }

    /**
     * Also resets the bottom padding and shows the compose separator again through
     * resetChatPaddingBottom.
     */
    private void hideAlert() {
        alertCard.setOnClickListener(null);
        alertCard.setClickable(false);
        alertCard.setFocusable(false);
        alertCard.setVisibility(View.GONE);

        resetChatPaddingBottom();
    }

    /**
     * Only the connection, settings, session and message-change callbacks act here; every other
     * callback in this listener is empty.
     */
    private final EventBus.EventsListener eventsListener = new EventBus.EventsListener() {
        @Override
        public void onConnect() {
            // requireContext throws when the fragment is detached, so the attachment check must
            // come first; the context is captured here for use inside the posted task.
            if (FragmentUtils.isAttached(ChatMainFragment.this)) {
                Context context = requireContext();

                ThreadUtils.runOnUIThread(() -> {
                    // Check the network availability
                    boolean isOnline = CrispHttpClient.isConnected(context.getApplicationContext());

                    if (isOnline) {
                        toggleOfflineBanner(false);
                    }
                });
            }
        }

        @Override
        public void onDisconnect() {
            if (FragmentUtils.isAttached(ChatMainFragment.this)) {
                ThreadUtils.runOnUIThread(() -> {
                    // Losing the socket shows the offline banner unless the dead banner is
                    // visible.
                    toggleOfflineBanner(true);
                });
            }
        }

        @Override
        public void onError(Throwable t) {
        }

        @Override
        public void onSettings(SettingsEvent event) {
            if (FragmentUtils.isAttached(ChatMainFragment.this)) {
                // New settings may change the theme texts, so the banner strings are reloaded on
                // the UI thread.
                Context context = requireContext();

                ThreadUtils.runOnUIThread(() -> {
                    updateUI(context);
                });
            }
        }

        @Override
        public void onSessionJoined(SessionJoinedEvent event) {
            if (FragmentUtils.isAttached(ChatMainFragment.this)) {
                Context context = requireContext();

                // A newly joined session can change status and identity state, so both the dead
                // banner and the alert are recomputed.
                ThreadUtils.runOnUIThread(() -> {
                    // Update dead status banner
                    showDeadStatusBanner();

                    // Update alert
                    toggleAlert(context);
                });
            }
        }

        @Override
        public void onSentMessageDelivered(ChatMessage message) {
            // Delivery, receipt and deletion of messages each recompute the alert, since the
            // waiting-reply, new-message and required-message checks read state these events may
            // change.
            if (FragmentUtils.isAttached(ChatMainFragment.this)) {
                Context context = requireContext();

                ThreadUtils.runOnUIThread(() -> {
                    // Update alert
                    toggleAlert(context);
                });
            }
        }

        @Override
        public void onMessageReceived(ChatMessage message) {
            if (FragmentUtils.isAttached(ChatMainFragment.this)) {
                Context context = requireContext();

                ThreadUtils.runOnUIThread(() -> {
                    // Update alert
                    toggleAlert(context);
                });
            }
        }

        @Override
        public void onMessageDeleted(ChatMessage message) {
            if (FragmentUtils.isAttached(ChatMainFragment.this)) {
                Context context = requireContext();

                ThreadUtils.runOnUIThread(() -> {
                    // Update alert
                    toggleAlert(context);
                });
            }
        }

        @Override
        public void focusMessage(ChatMessage fillingMessage) {
        }

        @Override
        public void focusIdentity(Settings.IdentifyMethod method) {
        }

        @Override
        public void focusCompose() {
        }

        @Override
        public void onSendMessage(ChatMessage message) {
        }

        @Override
        public void onMessageUpdated(ChatMessage message) {
        }

        @Override
        public void onSentMessagesRead(List<Long> readIds) {
        }

        @Override
        public void onPurgeRequest() {
        }

        @Override
        public void onSentMessageDeliveryFailed(ChatMessage message) {
        }

        @Override
        public void onSmileySelected(CrispSmiley smiley) {
        }

        @Override
        public void showHelpdesk() {
        }

        @Override
        public void onHelpdeskArticleSuggested(HelpdeskArticleSuggestedEvent event) {
        }

        @Override
        public void onHelpdeskArticlesSearched(HelpdeskArticleSearchedEvent event) {
        }

        @Override
        public void onUploadURLGenerated(BucketUrlUploadGeneratedEvent event) {
        }

        @Override
        public void toggleMediaSelectionComponent(boolean open) {
        }

        @Override
        public void onGIFsListed(MediaAnimationListedEvent event) {
        }

        @Override
        public void onGifSelected(AnimationContent gifContent) {
        }

        @Override
        public void onGifSelectFailed() {
        }

        @Override
        public void showGallery(FileContent fileContent) {
        }

        @Override
        public void closeGallery() {
        }

        @Override
        public void openHelpdeskArticle(HelpdeskArticleSearchedEvent.Result content) {
        }

        @Override
        public void openChannels(List<Channels.Channel> channels) {
        }

        @Override
        public void closeChannels() {
        }

        @Override
        public void openWebview(String id, String url) {
        }

        @Override
        public void closeWebview() {
        }

        @Override
        public void toggleFeedbackComponent(boolean open) {
        }

        @Override
        public void scrollToLastMessage() {
            // Do nothing
        }
    };

    /**
     * Network-level callbacks, working together with the socket callbacks above.
     */
    private final CrispHttpClient.ConnectivityListener connectivityListener = new CrispHttpClient.ConnectivityListener() {
        @Override
        public void onConnectivityAvailable() {
            if (FragmentUtils.isAttached(ChatMainFragment.this)) {
                ThreadUtils.runOnUIThread(() -> {
                    // Mirrors onConnect: the network returning does not hide the banner until the
                    // socket is connected as well.
                    if (CrispSocket.isSocketConnected()) {
                        toggleOfflineBanner(false);
                    }
                });
            }
        }

        @Override
        public void onConnectivityLost() {
            if (FragmentUtils.isAttached(ChatMainFragment.this)) {
                ThreadUtils.runOnUIThread(() -> {
                    // Losing network access shows the offline banner even before the socket
                    // reports a disconnect.
                    toggleOfflineBanner(true);
                });
            }
        }
    };
}
