/*
 * Shows a conversation's messages in a RecyclerView and keeps them in step with CrispStore, paging
 * in older messages as the user scrolls. updateConversation stores the conversation and can
 * trigger reloadMessages, whose results come back through the MessagesListener callbacks. Those
 * callbacks record the earliest loaded timestamp, feed the MessagesAdapter and switch between the
 * progress, empty and list views. Scrolling near the end of the list calls loadMoreMessages, which
 * fetches messages older than that timestamp. Realtime changes arrive through addMessage,
 * updateMessage, updateMessages and removeMessage, and most entry points act only while
 * isStarted() is true.
 */
package im.crisp.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.reason.CrispAPIMessagesReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.activities.ConversationActivity;
import im.crisp.app.ui.adapter.message.MessagesAdapter;
import im.crisp.app.utils.FragmentUtils;
import im.crisp.app.utils.glide.GlideApp;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ConversationMessagesFragment extends AbstractFragment
		implements CrispStore.MessagesListener {
    /**
     * Created in onCreate and kept for the fragment's lifetime, so it outlives each view; that is
     * why the recycler detaches from it when the view goes away.
     */
    private MessagesAdapter adapter;
    /**
     * Timestamp of the last element of the latest page, used as the cursor for
     * getPreviousMessages; null means no messages are known, which drives the empty state.
     */
    private Date earliestMessageTimestamp;
    /**
     * Prevents overlapping fetches: set when a fetch starts and cleared only by a callback with
     * fromCache true or by onMessagesError.
     */
    private boolean isLoadingMore;
    /**
     * Set from lastMessages on cache-backed callbacks; once true, scrolling stops requesting older
     * pages until reloadMessages resets it.
     */
    private boolean allMessagesLoaded;
    private CrispAPIConversationData conversation;
    private RecyclerView recyclerView;
    private CircularProgressIndicator progressView;
    private MaterialTextView emptyView;

    public ConversationMessagesFragment() {
        super(R.layout.fragment_conversation_messages);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FirebaseCrashlytics.getInstance().log("MessagesFragment - onCreate called");
        super.onCreate(savedInstanceState);
        // GlideApp.with(this) ties the adapter's image loading to this fragment's lifecycle.
        this.adapter = new MessagesAdapter(GlideApp.with(this));
        FirebaseCrashlytics.getInstance().log("MessagesFragment - Adapter set - adapter == null ?" + (this.adapter == null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id passed to the constructor lets super inflate the view, so rootView is
        // already populated here.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.progressView = rootView.findViewById(R.id.progress);
        this.emptyView = rootView.findViewById(R.id.empty);
        this.recyclerView = rootView.findViewById(R.id.recycler);
        // bindUIListeners must run after recyclerView is assigned because it attaches the scroll
        // listener to it.
        this.recyclerView.setAdapter(this.adapter);
        bindUIListeners();
        return rootView;
    }

    @Override
    public void onStop() {
        FirebaseCrashlytics.getInstance().log("MessagesFragment - onStop called");
        super.onStop();
        FirebaseCrashlytics.getInstance().log("MessagesFragment - onStop - adapter == null ? " + (this.adapter == null));

    }

    @Override
    public void onDestroyView() {
        FirebaseCrashlytics.getInstance().log("MessagesFragment - onDestroyView called");
        // Detach the recycler view from the long-lived adapter, since this view is being destroyed
        this.recyclerView.setAdapter(null);
        super.onDestroyView();
        FirebaseCrashlytics.getInstance().log("MessagesFragment - onDestroyView - adapter == null ? " + (this.adapter == null));

    }

    @Override
    public void onDetach() {
        FirebaseCrashlytics.getInstance().log("MessagesFragment - onDetach called");
        super.onDetach();
        FirebaseCrashlytics.getInstance().log("MessagesFragment - onDetach - adapter == null ? " + (this.adapter == null));
        // Make sure to detach the recycler view from its adapter since this view is going to be destroyed
        this.recyclerView.setAdapter(null);
    }

    /**
     * The conversation is stored even while stopped, so a later fetch uses the newest one; the
     * adapter and the reload are touched only while started.
     */
    public void updateConversation(@NonNull CrispAPIConversationData conversation, boolean refreshList) {
        this.conversation = conversation;
        if (isStarted()) {
            if (this.adapter != null) {
                this.adapter.setConversation(conversation);
            } else {
                // Logs the lifecycle flags and records a non-fatal exception instead of throwing,
                // so a call that finds no adapter leaves a trace without crashing; the same
                // pattern repeats below.
                FirebaseCrashlytics.getInstance().log("MessagesFragment - updateConversation(added: " + isAdded() +
                        ", started: " + isStarted() +
                        ", resumed: " + isResumed() +
                        ", removing: " + isRemoving() +
                        ", viewDestroyed: " + FragmentUtils.isViewDestroyed(this) +
                        ", detached: " + isDetached() + ")");
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke method 'MessagesAdapter.setConversation()' on a null object reference"));
            }
            if (refreshList) {
                // A reload restarts paging: it marks a fetch in progress and clears
                // allMessagesLoaded before asking the store for the first page.
                reloadMessages();
            }
        }
    }

    public void setPlugins(List<CrispAPIPluginSubscriptionData.Plugin> plugins) {
        if (isStarted()) {
            // Ignored while stopped; the plugins are not stored, so a call made while stopped is
            // lost.
            this.adapter.setPlugins(plugins);
        }
    }

    public void setUserProfile(@NonNull CrispAPIUserProfileData userProfile) {
        if (isStarted()) {
            this.adapter.setUserProfile(userProfile);
        }
    }

    // region Private

    private void bindUIListeners() {
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the recycler using a LinearLayoutManager; the null check
                // covers a recycler with no layout manager yet.
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager != null) {
                    final int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    final int itemCount = linearLayoutManager.getItemCount();
                    // Loads older messages when 40 or fewer items remain past the last visible
                    // one; e.g. 100 items with position 65 last visible leaves 35, which triggers
                    // a load. The other checks stop a fetch with no cursor, a second fetch while
                    // one is running, and a fetch after the start was reached.
                    if (itemCount > 0
                            && earliestMessageTimestamp != null
                            && !isLoadingMore
                            && !allMessagesLoaded
                            && itemCount - lastVisibleItemPosition <= 40) {
                        loadMoreMessages();
                    }
                }
            }
        });
    }

    /**
     * When wasLoading is true and no timestamp is known, a finished load found nothing, so the
     * empty view shows; any known timestamp shows the list. When wasLoading is false and no
     * timestamp is known, nothing changes and the progress indicator stays up. Both visible
     * outcomes also enable the input fragment.
     */
    private void updateUIVisibility(boolean wasLoading) {
        if (wasLoading && this.earliestMessageTimestamp == null) {
            this.progressView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            enableInputFragment();
        } else if (this.earliestMessageTimestamp != null) {
            this.progressView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            enableInputFragment();
        }
    }

    private void reloadMessages() {
        // Setting isLoadingMore blocks scroll-triggered paging while the fresh first page is in
        // flight.
        this.isLoadingMore = true;
        this.allMessagesLoaded = false;
        CrispStore.getInstance().getMessages(this.conversation, this);
    }

    private void loadMoreMessages() {
        this.isLoadingMore = true;
        // earliestMessageTimestamp is non-null here because the scroll check requires it before
        // calling this method.
        CrispStore.getInstance().getPreviousMessages(this.conversation, this.earliestMessageTimestamp.getTime(), this);
    }

    // endregion

    // region CrispStore.MessagesListener

    @Override
    public void onMessagesListed(@NonNull List<CrispAPIMessageData> messages, boolean fromCache, boolean lastMessages) {
        // The last element of the list is treated as the earliest loaded message; an empty result
        // clears the cursor so the empty state can show.
        this.earliestMessageTimestamp = messages.isEmpty() ? null : messages.get(messages.size() - 1).getTimestamp();
        if (isStarted()) {
            // fromCache is passed as wasLoading, so an empty list switches to the empty view only
            // on a cache-backed callback.
            updateUIVisibility(fromCache);
            if (this.adapter != null) {
                this.adapter.setMessages(messages, fromCache);
            } else {
                FirebaseCrashlytics.getInstance().log("MessagesFragment - onMessagesListed(added: " + isAdded() +
                        ", started: " + isStarted() +
                        ", resumed: " + isResumed() +
                        ", removing: " + isRemoving() +
                        ", viewDestroyed: " + FragmentUtils.isViewDestroyed(this) +
                        ", detached: " + isDetached() + ")");
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke method 'MessagesAdapter.setMessages()' on a null object reference"));
            }
        }
        // Only a callback with fromCache true ends the fetch. It clears isLoadingMore, records
        // whether the start of the conversation was reached, and marks the conversation read if
        // this batch holds unread visitor messages. A callback with fromCache false leaves the
        // fetch flagged as running.
        if (fromCache) {
            this.isLoadingMore = false;
            this.allMessagesLoaded = lastMessages;
            if (CrispAPIMessageData.hasUnreadVisitorMessages(messages)) {
                CrispStore.getInstance().markConversationAsRead(this.conversation.getWebsiteId(), this.conversation.getSessionId(), null);
            }
        }
    }

    @Override
    public void onPreviousMessagesListed(@NonNull List<CrispAPIMessageData> messages, boolean fromCache, boolean lastMessages) {
        // An empty page of older messages keeps the previous cursor instead of clearing it, so the
        // list stays visible.
        this.earliestMessageTimestamp = messages.isEmpty() ? this.earliestMessageTimestamp : messages.get(messages.size() - 1).getTimestamp();
        if (isStarted()) {
            if (this.adapter != null) {
                this.adapter.addMessages(messages, fromCache);
            } else {
                FirebaseCrashlytics.getInstance().log("MessagesFragment - onPreviousMessagesListed(added: " + isAdded() +
                        ", started: " + isStarted() +
                        ", resumed: " + isResumed() +
                        ", removing: " + isRemoving() +
                        ", viewDestroyed: " + FragmentUtils.isViewDestroyed(this) +
                        ", detached: " + isDetached() + ")");
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke method 'MessagesAdapter.addMessages()' on a null object reference"));
            }
        }
        // Same completion rule as onMessagesListed: only cache-backed results end the fetch and
        // can mark the conversation read.
        if (fromCache) {
            this.isLoadingMore = false;
            this.allMessagesLoaded = lastMessages;
            if (CrispAPIMessageData.hasUnreadVisitorMessages(messages)) {
                CrispStore.getInstance().markConversationAsRead(this.conversation.getWebsiteId(), this.conversation.getSessionId(), null);
            }
        }
    }

    @Override
    public void onMessagesError(@NonNull CrispAPIMessagesReason reason) {
        if (isStarted()) {
            // An error counts as a finished load, so when no messages are known the empty view
            // replaces the progress indicator.
            updateUIVisibility(true);
        }
        // Cleared even while stopped, so the next scroll or reload is not blocked.
        this.isLoadingMore = false;
    }

    private void enableInputFragment() {
        final FragmentActivity activity = getActivity();
        // Only a ConversationActivity host has an input fragment to enable; under any other host
        // this does nothing.
        if (activity instanceof ConversationActivity) {
            final ConversationActivity conversationActivity = (ConversationActivity) activity;
            conversationActivity.setInputFragmentEnabled(true);
        }
    }

    // endregion

    // region Recycler view item callback

    public void startLiveTranslate(@NonNull Locale sourceLocale, @NonNull Locale targetLocale) {
        if (isStarted()) {
            if (this.adapter != null) {
                this.adapter.startLiveTranslate(sourceLocale, targetLocale);
            } else {
                FirebaseCrashlytics.getInstance().log("MessagesFragment - startLiveTranslate(added: " + isAdded() +
                        ", started: " + isStarted() +
                        ", resumed: " + isResumed() +
                        ", removing: " + isRemoving() +
                        ", viewDestroyed: " + FragmentUtils.isViewDestroyed(this) +
                        ", detached: " + isDetached() + ")");
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke method 'MessagesAdapter.startLiveTranslate()' on a null object reference"));
            }
        }
    }

    public void stopLiveTranslate() {
        if (isStarted()) {
            if (this.adapter != null) {
                this.adapter.stopLiveTranslate();
            } else {
                FirebaseCrashlytics.getInstance().log("MessagesFragment - stopLiveTranslate(added: " + isAdded() +
                        ", started: " + isStarted() +
                        ", resumed: " + isResumed() +
                        ", removing: " + isRemoving() +
                        ", viewDestroyed: " + FragmentUtils.isViewDestroyed(this) +
                        ", detached: " + isDetached() + ")");
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke method 'MessagesAdapter.stopLiveTranslate()' on a null object reference"));
            }
        }
    }

    // endregion

    // Region Realtime messages update

    public void addMessage(CrispAPIMessageData message) {
        // Defaults to not scrolling to the new message.
        addMessage(message, false);
    }

    public void addMessage(CrispAPIMessageData message, boolean forceScroll) {
        if (isStarted()) {
            // The first message in an empty conversation becomes the cursor, which switches the UI
            // from the empty view to the list.
            if (this.earliestMessageTimestamp == null) {
                this.earliestMessageTimestamp = message.getTimestamp();
                updateUIVisibility(true);
            }
            if (this.adapter != null) {
                this.adapter.addMessage(message);
            } else {
                FirebaseCrashlytics.getInstance().log("MessagesFragment - addMessage(added: " + isAdded() +
                        ", started: " + isStarted() +
                        ", resumed: " + isResumed() +
                        ", removing: " + isRemoving() +
                        ", viewDestroyed: " + FragmentUtils.isViewDestroyed(this) +
                        ", detached: " + isDetached() + ")");
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke method 'MessagesAdapter.addMessage()' on a null object reference"));
            }
            if (forceScroll) {
                // Position 0 is the newest end of the list, opposite the earliest message that
                // serves as the paging cursor.
                this.recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    public void updateMessage(CrispAPIMessageData message, @Nullable Long previousFingerprint) {
        if (isStarted()) {
            if (this.adapter != null) {
                this.adapter.updateMessage(message, previousFingerprint);
            } else {
                FirebaseCrashlytics.getInstance().log("MessagesFragment - updateMessage(added: " + isAdded() +
                        ", started: " + isStarted() +
                        ", resumed: " + isResumed() +
                        ", removing: " + isRemoving() +
                        ", viewDestroyed: " + FragmentUtils.isViewDestroyed(this) +
                        ", detached: " + isDetached() + ")");
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke method 'MessagesAdapter.updateMessage()' on a null object reference"));
            }
        }
    }

    public void updateMessages(List<CrispAPIMessageData> messages) {
        if (isStarted()) {
            if (this.adapter != null) {
                // A batch update goes through addMessages with fromCache true.
                this.adapter.addMessages(messages, true);
            } else {
                FirebaseCrashlytics.getInstance().log("MessagesFragment - updateMessages(added: " + isAdded() +
                        ", started: " + isStarted() +
                        ", resumed: " + isResumed() +
                        ", removing: " + isRemoving() +
                        ", viewDestroyed: " + FragmentUtils.isViewDestroyed(this) +
                        ", detached: " + isDetached() + ")");
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke method 'MessagesAdapter.updateMessages()' on a null object reference"));
            }
        }
    }

    public void removeMessage(@NonNull CrispAPIMessageData message) {
        if (isStarted()) {
            if (this.adapter != null) {
                // When the adapter's removeMessage returns true, the cursor is cleared, and
                // updateUIVisibility, seeing a finished load with no timestamp, shows the empty
                // view.
                if (this.adapter.removeMessage(message)) {
                    this.earliestMessageTimestamp = null;
                    updateUIVisibility(true);
                }
            } else {
                FirebaseCrashlytics.getInstance().log("MessagesFragment - removeMessage(added: " + isAdded() +
                        ", started: " + isStarted() +
                        ", resumed: " + isResumed() +
                        ", removing: " + isRemoving() +
                        ", viewDestroyed: " + FragmentUtils.isViewDestroyed(this) +
                        ", detached: " + isDetached() + ")");
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke method 'MessagesAdapter.removeMessage()' on a null object reference"));
            }
        }
    }


    // endregion Realtime messages update
}
