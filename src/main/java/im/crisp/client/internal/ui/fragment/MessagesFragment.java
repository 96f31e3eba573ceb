/*
 * Shows the chat conversation in a RecyclerView whose adapter is built on attach from the cached
 * messages by date and the cached settings, then handed to the list when the view is created.
 * Between onStart and onStop it listens on the EventBus and forwards message and settings events
 * to the adapter through ThreadUtils.runOnUIThread. Each forward checks that the fragment is
 * attached and that the adapter is not null, because onDetach clears it. Scrolling is kept in step
 * with the session: a running vertical offset is synced on the bus whenever the list goes idle,
 * and visible unread messages are marked read. When a session is joined, the list scrolls once to
 * the remote offset, and two flags keep that programmatic scroll from being synced back.
 * Package-level setters let callers adjust the list's top and bottom padding.
 */
package im.crisp.client.internal.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.Channels;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Settings;
import im.crisp.client.internal.data.content.AnimationContent;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.network.events.inbound.BucketUrlUploadGeneratedEvent;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSearchedEvent;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSuggestedEvent;
import im.crisp.client.internal.network.events.inbound.MediaAnimationListedEvent;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.ui.adapter.messages.MessagesAdapter;
import im.crisp.client.internal.utils.FragmentUtils;
import im.crisp.common.markdown.smiley.CrispSmiley;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.ThreadUtils;

import java.util.Collections;
import java.util.List;

public final class MessagesFragment extends Fragment {

    private RecyclerView recyclerView;
    private MessagesAdapter adapter;
    /**
     * Set by restoreScroll while the programmatic scroll to the remote offset is still pending.
     */
    private boolean restoringScroll;
    /**
     * Set once that scroll has gone idle. Neither flag is ever reset, so restoration happens at
     * most once per fragment instance.
     */
    private boolean scrollRestored;

    /**
     * Static, so it is shared by all instances. It is computed lazily as 15dp in pixels from the
     * first attaching context, and zero means not yet computed.
     */
    private static int PADDING_TOP_DEFAULT;

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        if (PADDING_TOP_DEFAULT == 0) {
            PADDING_TOP_DEFAULT = EnvironmentUtils.dpToPx(context, 15);
        }

        // Set up the chat views
        final DataCache cache = DataCache.getInstance(context);
        // Building the adapter here, before any view exists, guarantees onCreateView has one to
        // attach.
        adapter = new im.crisp.client.internal.ui.adapter.messages.MessagesAdapter(
                cache.getMessagesByDate(),
                cache.getSettings()
        );
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.crisp_sdk_fragment_messages,
                container, false);
        // Bind elements
        recyclerView = root.findViewById(R.id.crisp_sdk_fragment_messages);
        recyclerView.setAdapter(adapter);

        bindUIListeners();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only while started, so events arriving while stopped never
        // reach the adapter.
        EventBus.getInstance().addListener(eventsListener);
    }

    @Override
    public void onStop() {
        EventBus.getInstance().removeListener(eventsListener);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The scroll listener is a field that outlives the view, so it is removed here to stop the
        // destroyed list from keeping it.
        unbindUIListeners();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tidy up any references held by views.
        if (recyclerView != null) {
            // The recyclerView field is not cleared, so the adapter is detached from it
            // explicitly.
            recyclerView.setAdapter(null);
        }
        // This is why every event callback re-checks the adapter for null inside its UI runnable.
        adapter = null;
    }

    @NonNull
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        // A running sum of every dy since this listener was created, in pixels, with no reset. For
        // example, scrolling down 300 and then up 100 leaves 200.
        private int scrollY = 0;

        @Override
        public void onScrollStateChanged(@NonNull final RecyclerView recyclerView,
                final int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Synchronize scroll position (skip the restored scroll)
                if (restoringScroll && !scrollRestored) {
                    restoringScroll = false;
                    scrollRestored = true;
                } else {
                    // The offset is sent in dp, the same unit restoreScroll converts from with
                    // dpToPx.
                    final int scroll = EnvironmentUtils.pxToDp(recyclerView.getContext(),
                            scrollY);
                    EventBus.getInstance().syncScroll(scroll);
                }

                // Runs on every idle, including the one that ends restoration, so messages
                // revealed by any scroll get marked read.
                markMessagesAsRead();
            }
        }

        @Override
        public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
            scrollY += dy;
        }
    };

    private void bindUIListeners() {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    private void unbindUIListeners() {
        recyclerView.removeOnScrollListener(onScrollListener);
    }

    private final EventBus.EventsListener eventsListener = new EventBus.EventsListener() {

        @Override
        public void onSettings(@NonNull final SettingsEvent event) {
            // Bus callbacks may come from any thread. The attached check runs first, and the
            // adapter is checked again inside the runnable because onDetach may run before it
            // executes.
            if (FragmentUtils.isAttached(MessagesFragment.this)) {
                // Apply settings to the adapter
                ThreadUtils.runOnUIThread(() -> {
                    if (adapter != null) {
                        adapter.setSettings(event);
                    }
                });
            }
        }

        @Override
        public void onSessionJoined(@NonNull final SessionJoinedEvent event) {
            if (FragmentUtils.isAttached(MessagesFragment.this)) {
                // Do scroll restoration on UI thread
                final Context context = requireContext();
                // The context is captured now, while attached, because requireContext throws once
                // the fragment is detached and the runnable may run later.
                ThreadUtils.runOnUIThread(() -> restoreScroll(context, event));
            }
        }

        @Override
        public void onSendMessage(@NonNull final ChatMessage message) {
            if (FragmentUtils.isAttached(MessagesFragment.this)) {
                ThreadUtils.runOnUIThread(() -> {
                    if (adapter != null) {
                        adapter.addMessage(message);
                    }
                });
            }
        }

        @Override
        public void onSentMessageDelivered(@NonNull final ChatMessage message) {
            if (FragmentUtils.isAttached(MessagesFragment.this)) {
                ThreadUtils.runOnUIThread(() -> {
                    if (adapter != null) {
                        adapter.deliveredMessage(message);
                    }
                });
            }
        }

        @Override
        public void onSentMessageDeliveryFailed(@NonNull final ChatMessage message) {
            if (FragmentUtils.isAttached(MessagesFragment.this)) {
                ThreadUtils.runOnUIThread(() -> {
                    if (adapter != null) {
                        adapter.messageDeliveryFailed(message);
                    }
                });
            }
        }

        @Override
        public void onSentMessagesRead(@NonNull final List<Long> fingerprints) {
            if (FragmentUtils.isAttached(MessagesFragment.this)) {
                ThreadUtils.runOnUIThread(() -> {
                    if (adapter != null) {
                        adapter.readMessages(fingerprints);
                    }
                });
            }
        }

        @Override
        public void onMessageReceived(@NonNull final ChatMessage message) {
            if (FragmentUtils.isAttached(MessagesFragment.this)) {
                ThreadUtils.runOnUIThread(() -> {
                    if (adapter != null) {
                        adapter.addMessage(message);
                        // Posting with zero delay runs the read check after this runnable returns,
                        // once the insertion has been applied. The new item then has a position to
                        // compare with the visible range.
                        ThreadUtils.postDelayed(() -> markMessageAsRead(message), 0);
                    }
                });
            }
        }

        @Override
        public void onMessageUpdated(@NonNull final ChatMessage message) {
            if (FragmentUtils.isAttached(MessagesFragment.this)) {
                ThreadUtils.runOnUIThread(() -> {
                    if (adapter != null) {
                        adapter.updateMessage(message);
                    }
                });
            }
        }

        @Override
        public void onMessageDeleted(@NonNull final ChatMessage message) {
            if (FragmentUtils.isAttached(MessagesFragment.this)) {
                ThreadUtils.runOnUIThread(() -> {
                    if (adapter != null) {
                        adapter.messageDeleted(message);
                    }
                });
            }
        }

        // Callbacks with empty bodies are events this fragment does not react to.
        @Override
        public void focusCompose() {}

        @Override
        public void scrollToLastMessage() {
            if (FragmentUtils.isAttached(MessagesFragment.this)) {
                // The method reference targets the fragment's private scrollToLastMessage, not
                // this listener's own method.
                ThreadUtils.runOnUIThread(MessagesFragment.this::scrollToLastMessage);
            }
        }

        @Override
        public void focusIdentity(@Nullable final Settings.IdentifyMethod method) {
            if (FragmentUtils.isAttached(MessagesFragment.this)) {
                ThreadUtils.runOnUIThread(() -> MessagesFragment.this.focusIdentity(method));
            }
        }

        @Override
        public void focusMessage(@NonNull final ChatMessage message) {
            if (FragmentUtils.isAttached(MessagesFragment.this)) {
                ThreadUtils.runOnUIThread(() -> MessagesFragment.this.focusMessage(message.getFingerprint()));
            }
        }

        @Override
        public void onSmileySelected(@Nullable final CrispSmiley smiley) {}

        @Override
        public void onConnect() {}

        @Override
        public void onDisconnect() {}

        @Override
        public void onGIFsListed(@NonNull final MediaAnimationListedEvent event) {}

        @Override
        public void onGifSelected(@Nullable final AnimationContent animation) {}

        @Override
        public void onGifSelectFailed() {}

        @Override
        public void openChannels(@NonNull final List<Channels.Channel> channels) {}

        @Override
        public void closeChannels() {}

        @Override
        public void openWebview(@Nullable final String sessionIdentifier, @Nullable final String sessionSign) {}

        @Override
        public void closeWebview() {}

        @Override
        public void toggleFeedbackComponent(final boolean feedback) {}

        @Override
        public void onUploadURLGenerated(@NonNull final BucketUrlUploadGeneratedEvent event) {}

        @Override
        public void showGallery(@NonNull final FileContent file) {}

        @Override
        public void closeGallery() {}

        @Override
        public void onPurgeRequest() {}

        @Override
        public void toggleMediaSelectionComponent(final boolean mediaSelection) {}

        @Override
        public void showHelpdesk() {}

        @Override
        public void onHelpdeskArticlesSearched(@NonNull final HelpdeskArticleSearchedEvent event) {}

        @Override
        public void openHelpdeskArticle(@NonNull final HelpdeskArticleSearchedEvent.Result article) {}

        @Override
        public void onHelpdeskArticleSuggested(@NonNull final HelpdeskArticleSuggestedEvent event) {}

        @Override
        public void onError(@NonNull final Throwable error) {}
    };

    /**
     * Only messages still unread by the visitor are considered. If the message's adapter position
     * is at or above the last completely visible one, its fingerprint is reported read. Otherwise
     * the new-messages alert is switched on. For example, a message at position 12 with position 9
     * as the last fully visible item turns the alert on.
     */
    private void markMessageAsRead(@NonNull final ChatMessage message) {
        if (message.isVisitorUnread()) {
            final long fingerprint = message.getFingerprint();
            final int lastCompletelyVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastCompletelyVisibleItemPosition();
            if (adapter.messagePosition(fingerprint) <= lastCompletelyVisibleItem) {
                EventBus.getInstance().markMessagesAsRead(Collections.singletonList(fingerprint));
            } else {
                EventBus.getInstance().toggleNewMessagesAlert(true);
            }
        }
    }

    /**
     * The adapter chooses the unread messages up to the last fully visible position, and they are
     * all reported read together. The alert is cleared only when the final item is fully visible.
     * For example, with 20 items, the last fully visible position must be 19.
     */
    private void markMessagesAsRead() {
        final EventBus eventBus = EventBus.getInstance();
        final int lastCompletelyVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                .findLastCompletelyVisibleItemPosition();
        eventBus.markMessagesAsRead(adapter.getUnreadMessages(lastCompletelyVisibleItem));
        if (lastCompletelyVisibleItem == adapter.getItemCount() - 1) {
            eventBus.toggleNewMessagesAlert(false);
        }
    }

    /**
     * The top padding is always recomputed from the fixed base, so repeated calls replace the
     * extra amount instead of adding to it. For example, a base of 30px (15dp at density 2) plus
     * 40 gives 70.
     */
    void setChatPaddingTop(final int paddingTop) {
        if (recyclerView != null) {
            recyclerView.setPadding(
                    recyclerView.getPaddingLeft(),
                    PADDING_TOP_DEFAULT + paddingTop,
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom()
            );
        }
    }

    /**
     * The bottom padding is replaced outright, without any base.
     */
    void setChatPaddingBottom(final int paddingBottom) {
        if (recyclerView != null) {
            recyclerView.setPadding(
                    recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(),
                    paddingBottom
            );
            if (paddingBottom > 0) {
                final LinearLayoutManager manager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                final int lastVisiblePosition = manager.findLastVisibleItemPosition();
                // The list is re-scrolled only when the last item is already showing, so a user
                // reading older messages is not pulled down.
                if (lastVisiblePosition >= manager.getItemCount() - 1) {
                    recyclerView.smoothScrollToPosition(lastVisiblePosition);
                }
            }
        }
    }

    private void scrollToLastMessage() {
        if (adapter != null) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void focusMessage(final long fingerprint) {
        focusMessage(fingerprint, null);
    }

    /**
     * The identity prompt is located through a fixed fingerprint constant instead of a real
     * message.
     */
    private void focusIdentity(@Nullable final Settings.IdentifyMethod method) {
        // Fixed fingerprint of the identity prompt item
        focusMessage(im.crisp.client.internal.utils.EnvironmentUtils.IDENTITY_MESSAGE_FINGERPRINT, method);
    }

    /**
     * A position of -1 means the fingerprint is not in the adapter, and nothing happens. The
     * isViewPartiallyVisible call with completelyVisible set to true requires the whole item to be
     * on screen. In that case the item is focused at once; otherwise the list scrolls to it first
     * and the focus is applied when scrolling stops.
     */
    private void focusMessage(final long fingerprint, @Nullable final Settings.IdentifyMethod method) {
        if (adapter != null) {
            final int position = adapter.messagePosition(fingerprint);
            if (position != -1) {
                final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                final View view = manager.findViewByPosition(position);
                if (view != null && manager.isViewPartiallyVisible(view, true, false)) {
                    if (method != null) {
                        adapter.focusIdentity(position, method);
                    } else {
                        adapter.focusMessage(position);
                    }
                } else {
                    // A one-shot listener is added before the scroll starts, so it catches the
                    // idle state that ends it. It removes itself on that first idle, so it focuses
                    // only once.
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull final RecyclerView view, final int newState) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                view.removeOnScrollListener(this);
                                if (method != null) {
                                    adapter.focusIdentity(position, method);
                                } else {
                                    adapter.focusMessage(position);
                                }
                            }
                        }
                    });
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        }
    }

    /**
     * The guard makes this a single attempt per instance. The remote offset arrives in dp and is
     * converted to pixels, and only the difference from the current offset is scrolled. The
     * zero-delay post defers the scroll until after the current UI work.
     */
    private void restoreScroll(@NonNull final Context context, @NonNull final SessionJoinedEvent event) {
        if (!scrollRestored && !restoringScroll) {
            restoringScroll = true;
            final int remoteScroll = EnvironmentUtils.dpToPx(context, event.getState().getScroll());
            final int currentScroll = recyclerView.getScrollY();
            recyclerView.postDelayed(
                    () -> recyclerView.smoothScrollBy(
                            0,
                            remoteScroll - currentScroll
                    ),
                    0
            );
        }
    }
}
