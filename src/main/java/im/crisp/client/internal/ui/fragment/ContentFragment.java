/*
 * Hosts the chat screen's content area. On first creation it adds a header, a hidden helpdesk pane
 * and a chat pane as child fragments. It then switches between the two panes and opens or closes
 * overlay components for media selection, feedback and channels in three placeholder frames.
 * Control arrives through an EventBus listener that is registered in onStart and removed in
 * onStop, and most callbacks check attachment before posting work to the UI thread. A loading
 * dialog is shown in the parent manager when the view is created and dismissed when a session is
 * joined, and an initialization error replaces it with an error dialog.
 */
package im.crisp.client.internal.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import im.crisp.client.ChatActivity;
import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.data.Channels;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Settings;
import im.crisp.client.internal.data.content.AnimationContent;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.error.InitializationError;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.network.events.inbound.BucketUrlUploadGeneratedEvent;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSearchedEvent;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSuggestedEvent;
import im.crisp.client.internal.network.events.inbound.MediaAnimationListedEvent;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.ui.fragment.dialog.DebugDialogFragment;
import im.crisp.client.internal.ui.fragment.dialog.ErrorDialogFragment;
import im.crisp.client.internal.ui.fragment.dialog.GalleryDialogFragment;
import im.crisp.client.internal.ui.fragment.dialog.LoadingDialogFragment;
import im.crisp.client.internal.utils.FragmentUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.markdown.smiley.CrispSmiley;
import im.crisp.common.utils.ThreadUtils;

import java.util.List;

public final class ContentFragment extends Fragment {
    /**
     * The tags let later calls find the nested fragments with findFragmentByTag after
     * inflateNestedFragments has added them. GALLERY_TAG keeps at most one gallery dialog in the
     * child manager, and DIALOG_TAG names the loading or error dialog in the parent manager so one
     * can replace the other.
     */
    private static final String HEADER_FRAGMENT_TAG = "im.crisp.client.header";
    private static final String CHAT_FRAGMENT_TAG = "im.crisp.client.chat";
    private static final String HELPDESK_FRAGMENT_TAG = "im.crisp.client.helpdesk";
    private static final String GALLERY_TAG = "im.crisp.client.gallery";
    private static final String DIALOG_TAG = "im.crisp.client.dialog";

    /**
     * Holds the theme seen on the first updateUI call. 0 means nothing is recorded yet, so the
     * first call only stores the theme and later calls compare against it.
     */
    private int theme = 0;

    /**
     * These frames are found in onCreateView. Each is shown after an add into it commits and
     * hidden after a remove commits, with a theme-based delay before it is set GONE.
     */
    private FrameLayout mediaPlaceholder;
    private FrameLayout feedbackPlaceholder;
    private FrameLayout channelsPlaceholder;

    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState
    ) {
        View layout = inflater.inflate(R.layout.crisp_sdk_fragment_content, container, false);
        channelsPlaceholder = layout.findViewById(R.id.crisp_sdk_fragment_channels_placeholder);
        mediaPlaceholder = layout.findViewById(R.id.crisp_sdk_fragment_media_placeholder);
        feedbackPlaceholder = layout.findViewById(R.id.crisp_sdk_fragment_feedback_placeholder);

        // The debug button starts hidden, and its click opens the debug dialog in the parent
        // manager only while this fragment is attached.
        FloatingActionButton debugFab = layout.findViewById(R.id.crisp_sdk_fab_debug);
        debugFab.setVisibility(View.GONE);
        debugFab.setOnClickListener(v -> {
            if (FragmentUtils.isAttached(this)) {
                DebugDialogFragment.newInstance().show(getParentFragmentManager(), null);
            }
        });

        // Nested fragments are added only on a fresh creation. After a restore the child manager
        // recreates them itself, and adding them again would put duplicates under the same tags.
        if (savedInstanceState == null) {
            inflateNestedFragments();
        }
        // On this first pass updateUI only records the theme. The loading dialog then covers the
        // content until onSessionJoined dismisses it.
        updateUI();
        showLoadingDialog();

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is active only between onStart and onStop, so events sent while the
        // fragment is stopped are not handled here.
        EventBus.getInstance().addListener(eventsListener);
    }

    @Override
    public void onStop() {
        EventBus.getInstance().removeListener(eventsListener);
        super.onStop();
    }

    /**
     * Adds all three children in one transaction. The helpdesk and chat panes share the content
     * placeholder, so only the chat pane starts visible.
     */
    private void inflateNestedFragments() {
        if (!FragmentUtils.isAttached(this)) return;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(R.id.crisp_sdk_fragment_header_placeholder, new HeaderFragment(), HEADER_FRAGMENT_TAG);
        HelpdeskFragment helpdeskFragment = new HelpdeskFragment();
        // The hide is chained on the same transaction, so the helpdesk pane is never displayed
        // before the chat pane.
        ft.add(R.id.crisp_sdk_fragment_content_placeholder, helpdeskFragment, HELPDESK_FRAGMENT_TAG).hide(helpdeskFragment);
        ft.add(R.id.crisp_sdk_fragment_content_placeholder, new ChatFragment(), CHAT_FRAGMENT_TAG);
        ft.commit();
    }

    /**
     * true closes a webview inside the chat pane. false only brings the chat pane forward and
     * makes the header match the pane's current webview state.
     */
    void showChatFragment(boolean handleWebview) {
        showChatFragment(handleWebview, null, null);
    }

    /**
     * Opens url in the chat pane's webview and shows origin in the header.
     */
    void showChatFragment(@Nullable String origin, @Nullable String url) {
        showChatFragment(false, origin, url);
    }

    /**
     * Hides a visible helpdesk pane and shows the chat pane. After the commit, handleWebview takes
     * priority over origin and url. When neither applies, the header follows whether the chat pane
     * currently shows a webview.
     */
    private void showChatFragment(boolean handleWebview, @Nullable String origin, @Nullable String url) {
        if (!FragmentUtils.isAttached(this)) return;
        FragmentManager fm = getChildFragmentManager();

        // A commit after the state is saved would throw, so the request is dropped instead.
        if (fm.isStateSaved()) return;

        FragmentTransaction ft = fm.beginTransaction();
        Fragment helpdeskFragment = fm.findFragmentByTag(HELPDESK_FRAGMENT_TAG);
        if (helpdeskFragment != null && helpdeskFragment.isVisible()) ft.hide(helpdeskFragment);

        Fragment chatFragment = fm.findFragmentByTag(CHAT_FRAGMENT_TAG);
        if (chatFragment instanceof ChatFragment) {
            if (!chatFragment.isVisible()) ft.show(chatFragment);

            Fragment headerFragment = fm.findFragmentByTag(HEADER_FRAGMENT_TAG);
            if (headerFragment instanceof HeaderFragment) {
                // runOnCommit defers the pane and header calls until the show and hide have been
                // applied, so they act on the fragments in their new state.
                ft.runOnCommit(() -> {
                    // For example, openWebview passes a non-null origin and url and reaches the
                    // second branch: the link is pushed onto the chat pane and the header switches
                    // to webview mode with origin.
                    if (handleWebview) {
                        ((ChatFragment) chatFragment).pop();
                        ((HeaderFragment) headerFragment).hideWebview(HeaderFragment.Toggle.CHAT);
                    } else if (origin != null && url != null) {
                        ((ChatFragment) chatFragment).pushLink(url);
                        ((HeaderFragment) headerFragment).showWebview(origin);
                    } else if (((ChatFragment) chatFragment).isWebViewVisible()) {
                        ((HeaderFragment) headerFragment).showWebview();
                    } else {
                        ((HeaderFragment) headerFragment).hideWebview(HeaderFragment.Toggle.CHAT);
                    }
                });
            }
        }
        // This commit also runs when no chat pane is found, in which case only the helpdesk hide
        // takes effect.
        ft.commit();
    }

    /**
     * true pops the helpdesk pane's top page. false with no result only brings the pane forward.
     */
    void showHelpdeskFragment(boolean handleWebview) {
        showHelpdeskFragment(handleWebview, null);
    }

    /**
     * Shows the helpdesk pane and then pushes the searched article onto it.
     */
    void showHelpdeskFragment(@NonNull HelpdeskArticleSearchedEvent.Result result) {
        showHelpdeskFragment(false, result);
    }

    /**
     * Works like the chat variant with the roles swapped. After the commit the header is told to
     * hide its webview for the HELPDESK toggle, even when neither pop nor push runs.
     */
    private void showHelpdeskFragment(boolean handleWebview, @Nullable HelpdeskArticleSearchedEvent.Result result) {
        // As in showChatFragment, attachment is checked here too, since the fragment may detach
        // between a caller's check and the posted task running.
        if (!FragmentUtils.isAttached(this)) return;
        FragmentManager fm = getChildFragmentManager();

        if (fm.isStateSaved()) return;

        FragmentTransaction ft = fm.beginTransaction();
        Fragment chatFragment = fm.findFragmentByTag(CHAT_FRAGMENT_TAG);
        if (chatFragment != null && chatFragment.isVisible()) ft.hide(chatFragment);

        Fragment helpdeskFragment = fm.findFragmentByTag(HELPDESK_FRAGMENT_TAG);
        if (helpdeskFragment instanceof HelpdeskFragment) {
            if (!helpdeskFragment.isVisible()) ft.show(helpdeskFragment);

            final Fragment headerFragment = fm.findFragmentByTag(HEADER_FRAGMENT_TAG);
            // Unlike the chat variant, the pane's pop or pushArticle runs even when no header
            // fragment is found.
            ft.runOnCommit(() -> {
                if (handleWebview) {
                    ((HelpdeskFragment) helpdeskFragment).pop();
                } else if (result != null) {
                    ((HelpdeskFragment) helpdeskFragment).pushArticle(result);
                }
                if (headerFragment instanceof HeaderFragment) {
                    ((HeaderFragment) headerFragment).hideWebview(HeaderFragment.Toggle.HELPDESK);
                }
            });
        }
        ft.commit();
    }

    /**
     * Later calls compare the stored theme with the current one. A change dismisses the loading
     * dialog and recreates the ChatActivity; no change only re-runs initBottomSheetBehavior.
     * Outside a ChatActivity a later call does nothing.
     */
    private void updateUI() {
        Context context = requireContext();
        if (theme == 0) {
            theme = Theme.getTheme(context);
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof ChatActivity) {
                if (Theme.getTheme(context) != theme) {
                    // The loading dialog is dismissed before recreate, and onCreateView shows a
                    // new one on the recreated view.
                    dismissLoadingDialog();
                    activity.recreate();
                } else {
                    ((ChatActivity) activity).initBottomSheetBehavior();
                }
            }
        }
    }

    /**
     * The media frame counts as open while any fragment sits in it, whatever the frame's own
     * visibility is.
     */
    private boolean isMediaSelectionVisible() {
        FragmentManager fm = getChildFragmentManager();
        return fm.findFragmentById(R.id.crisp_sdk_fragment_media_placeholder) != null;
    }

    private void toggleMediaSelectionComponent() {
        if (isMediaSelectionVisible()) {
            hideMediaSelectionComponent();
        } else {
            showMediaSelectionComponent();
        }
    }

    /**
     * Adds a MediaSelectionFragment only when the frame is empty and shows the frame once the add
     * has committed. When a fragment is already there the frame is simply shown, so repeated calls
     * never stack fragments.
     */
    private void showMediaSelectionComponent() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved()) return;

        if (fm.findFragmentById(R.id.crisp_sdk_fragment_media_placeholder) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.crisp_sdk_fragment_media_placeholder, new MediaSelectionFragment());
            ft.runOnCommit(() -> mediaPlaceholder.setVisibility(View.VISIBLE));
            ft.commit();
        } else {
            mediaPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the fragment and then keeps the frame visible for motionDurationShort4 milliseconds
     * before setting it GONE. If the theme lacks that attribute the delay is 200 ms.
     */
    private void hideMediaSelectionComponent() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved()) return;

        Fragment fragment = fm.findFragmentById(R.id.crisp_sdk_fragment_media_placeholder);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.runOnCommit(() -> {
                Context context = mediaPlaceholder.getContext();
                Resources.Theme theme = context.getTheme();
                TypedArray ta = theme.obtainStyledAttributes(
                    new int[]{com.google.android.material.R.attr.motionDurationShort4}
                );
                // Index 0 is the single requested attribute. recycle must come after the read,
                // because the array is not used once it is returned.
                int duration = ta.getInt(0, 200);
                ta.recycle();
                mediaPlaceholder.postDelayed(() -> mediaPlaceholder.setVisibility(View.GONE), duration);
            });
            ft.commit();
        } else {
            // With no fragment present the frame is hidden at once, which also clears a frame left
            // visible.
            mediaPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Feedback is considered open while any fragment occupies the feedback frame.
     */
    private boolean isFeedbackVisible() {
        FragmentManager fm = getChildFragmentManager();
        return fm.findFragmentById(R.id.crisp_sdk_fragment_feedback_placeholder) != null;
    }

    private void toggleFeedbackComponent() {
        if (isFeedbackVisible()) {
            hideFeedbackComponent();
        } else {
            showFeedbackComponent();
        }
    }

    /**
     * Same add-once-then-show pattern as the media frame, with a FeedbackFragment.
     */
    private void showFeedbackComponent() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved()) return;

        if (fm.findFragmentById(R.id.crisp_sdk_fragment_feedback_placeholder) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.crisp_sdk_fragment_feedback_placeholder, new FeedbackFragment());
            ft.runOnCommit(() -> feedbackPlaceholder.setVisibility(View.VISIBLE));
            ft.commit();
        } else {
            feedbackPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same delayed collapse as the media frame: motionDurationShort4, with a 200 ms fallback.
     */
    private void hideFeedbackComponent() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved()) return;

        Fragment fragment = fm.findFragmentById(R.id.crisp_sdk_fragment_feedback_placeholder);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.runOnCommit(() -> {
                Context context = feedbackPlaceholder.getContext();
                Resources.Theme theme = context.getTheme();
                TypedArray ta = theme.obtainStyledAttributes(
                    new int[]{com.google.android.material.R.attr.motionDurationShort4}
                );
                int duration = ta.getInt(0, 200);
                ta.recycle();
                feedbackPlaceholder.postDelayed(() -> feedbackPlaceholder.setVisibility(View.GONE), duration);
            });
            ft.commit();
        } else {
            feedbackPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * If a channels fragment already exists, the new list is not passed to it; only the frame is
     * shown again.
     */
    private void showChannelsComponent(List<Channels.Channel> channels) {
        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved()) return;

        if (fm.findFragmentById(R.id.crisp_sdk_fragment_channels_placeholder) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.crisp_sdk_fragment_channels_placeholder, new ChannelsFragment(channels));
            ft.runOnCommit(() -> channelsPlaceholder.setVisibility(View.VISIBLE));
            ft.commit();
        } else {
            channelsPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the shorter motionDurationShort3, with a 150 ms fallback, before hiding the frame.
     */
    private void hideChannelsComponent() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved()) return;

        Fragment fragment = fm.findFragmentById(R.id.crisp_sdk_fragment_channels_placeholder);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.runOnCommit(() -> {
                Context context = channelsPlaceholder.getContext();
                Resources.Theme theme = context.getTheme();
                TypedArray ta = theme.obtainStyledAttributes(
                    new int[]{com.google.android.material.R.attr.motionDurationShort3}
                );
                int duration = ta.getInt(0, 150);
                ta.recycle();
                channelsPlaceholder.postDelayed(() -> channelsPlaceholder.setVisibility(View.GONE), duration);
            });
            ft.commit();
        } else {
            channelsPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * The tag lookup keeps one gallery at a time. A second request while one is shown is dropped,
     * not queued.
     */
    private void showGallery(@NonNull FileContent file) {
        if (!FragmentUtils.isAttached(this)) return;
        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved()) return;

        Fragment fragment = fm.findFragmentByTag(GALLERY_TAG);
        if (fragment == null) {
            GalleryDialogFragment.newInstance(file).show(fm, GALLERY_TAG);
        }
    }

    /**
     * Only a GalleryDialogFragment found under the tag is dismissed.
     */
    private void closeGallery() {
        if (!FragmentUtils.isAttached(this)) return;
        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved()) return;

        Fragment fragment = fm.findFragmentByTag(GALLERY_TAG);
        if (fragment instanceof GalleryDialogFragment) {
            ((GalleryDialogFragment) fragment).dismiss();
        }
    }

    /**
     * Removes any dialog under DIALOG_TAG and adds the step to the back stack. Callers then show
     * the new dialog under the same tag.
     */
    private void removeDialog(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment previous = fm.findFragmentByTag(DIALOG_TAG);
        if (previous != null) ft.remove(previous);
        ft.addToBackStack(null).commit();
    }

    /**
     * Runs from onCreateView, so the loading dialog covers the content each time the view is
     * created, including after recreate.
     */
    private void showLoadingDialog() {
        FragmentManager fm = getParentFragmentManager();
        removeDialog(fm);
        LoadingDialogFragment.newInstance().show(fm, DIALOG_TAG);
    }

    /**
     * Only a LoadingDialogFragment is dismissed, so an error dialog under the same tag stays up
     * when a session is joined.
     */
    private void dismissLoadingDialog() {
        if (!isAdded()) return;
        FragmentManager fm = getParentFragmentManager();
        if (fm.isStateSaved()) return;
        DialogFragment prev = (DialogFragment) fm.findFragmentByTag(DIALOG_TAG);
        if (prev instanceof LoadingDialogFragment) prev.dismiss();
    }

    /**
     * Replaces the current dialog with an error dialog. Try-again runs the handler carried by the
     * InitializationError, and cancel finishes the host activity.
     */
    private void showErrorDialog(Runnable handler) {
        if (!FragmentUtils.isAttached(this)) return;
        FragmentManager fm = getParentFragmentManager();
        if (fm.isStateSaved()) return;
        removeDialog(fm);
        ErrorDialogFragment.newInstance(new ErrorDialogFragment.ErrorDialogListener() {
            @Override
            public void onTryAgain() {
                handler.run();
            }

            @Override
            public void onCancel() {
                FragmentActivity activity = getActivity();
                if (activity != null) activity.finish();
            }
        }).show(fm, DIALOG_TAG);
    }

    /**
     * Bridges bus events to the UI. It reacts only to settings, errors, session joins, purge
     * requests, overlay toggles, helpdesk and webview navigation, and the gallery; the empty
     * callbacks ignore their events.
     */
    private final EventBus.EventsListener eventsListener = new EventBus.EventsListener() {
        @Override
        public void onSettings(SettingsEvent event) {
            // A settings event may carry a new theme, so updateUI compares themes and may recreate
            // the activity.
            if (FragmentUtils.isAttached(ContentFragment.this)) {
                ThreadUtils.runOnUIThread(ContentFragment.this::updateUI);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Only an InitializationError opens the error dialog; any other error is ignored here.
            if (e instanceof InitializationError) {
                ThreadUtils.runOnUIThread(() -> showErrorDialog(((InitializationError) e).getHandler()));
            }
        }

        @Override
        public void onConnect() {
        }

        @Override
        public void onDisconnect() {
        }

        @Override
        public void onSessionJoined(SessionJoinedEvent event) {
            if (FragmentUtils.isAttached(ContentFragment.this)) {
                // The loading dialog is dismissed and the content made visible only when a view
                // exists. Separately, if the joined state reports feedback already submitted, an
                // open feedback overlay is closed.
                ThreadUtils.runOnUIThread(() -> {
                    View layout = getView();
                    if (layout != null) {
                        dismissLoadingDialog();
                        layout.setVisibility(View.VISIBLE);
                    }

                    if (event.getState().isFeedbackSubmitted()) {
                        hideFeedbackComponent();
                    }
                });
            }
        }

        @Override
        public void scrollToLastMessage() {
        }

        @Override
        public void onMessageReceived(ChatMessage message) {
        }

        @Override
        public void onSendMessage(ChatMessage message) {
        }

        @Override
        public void onSentMessageDelivered(ChatMessage message) {
        }

        @Override
        public void onSentMessageDeliveryFailed(ChatMessage message) {
        }

        @Override
        public void onSentMessagesRead(List<Long> fingerprints) {
        }

        @Override
        public void onMessageUpdated(ChatMessage message) {
        }

        @Override
        public void onMessageDeleted(ChatMessage message) {
        }

        @Override
        public void onPurgeRequest() {
            // Runs on the caller's thread without posting. It resets the session and finishes the
            // activity only when the host is a ChatActivity.
            FragmentActivity activity = getActivity();
            if (activity instanceof ChatActivity) {
                Crisp.resetSession(activity);
                activity.finish();
            }
        }

        @Override
        public void focusCompose() {
        }

        @Override
        public void focusIdentity(Settings.IdentifyMethod method) {
        }

        @Override
        public void focusMessage(ChatMessage message) {
        }

        @Override
        public void onGIFsListed(MediaAnimationListedEvent event) {
        }

        @Override
        public void toggleMediaSelectionComponent(boolean gif) {
            // The gif flag does not change the outcome; the overlay is toggled either way.
            if (FragmentUtils.isAttached(ContentFragment.this)) {
                ThreadUtils.runOnUIThread(ContentFragment.this::toggleMediaSelectionComponent);
            }
        }

        @Override
        public void onSmileySelected(CrispSmiley smiley) {
            // Picking a smiley, or a GIF below, closes the media overlay.
            if (FragmentUtils.isAttached(ContentFragment.this)) {
                ThreadUtils.runOnUIThread(ContentFragment.this::hideMediaSelectionComponent);
            }
        }

        @Override
        public void onGifSelected(AnimationContent animation) {
            if (FragmentUtils.isAttached(ContentFragment.this)) {
                ThreadUtils.runOnUIThread(ContentFragment.this::hideMediaSelectionComponent);
            }
        }

        @Override
        public void onGifSelectFailed() {
        }

        @Override
        public void toggleFeedbackComponent(boolean rating) {
            // The rating flag does not change the outcome; the feedback overlay is toggled either
            // way.
            if (FragmentUtils.isAttached(ContentFragment.this)) {
                ThreadUtils.runOnUIThread(ContentFragment.this::toggleFeedbackComponent);
            }
        }

        @Override
        public void showHelpdesk() {
            if (FragmentUtils.isAttached(ContentFragment.this)) {
                // Brings the helpdesk pane forward and pops its top page.
                ThreadUtils.runOnUIThread(() -> showHelpdeskFragment(true));
            }
        }

        @Override
        public void onHelpdeskArticlesSearched(HelpdeskArticleSearchedEvent event) {
        }

        @Override
        public void onHelpdeskArticleSuggested(HelpdeskArticleSuggestedEvent event) {
        }

        @Override
        public void openHelpdeskArticle(HelpdeskArticleSearchedEvent.Result article) {
            // Shows the helpdesk pane with the chosen article pushed onto it.
            if (FragmentUtils.isAttached(ContentFragment.this)) {
                ThreadUtils.runOnUIThread(() -> showHelpdeskFragment(article));
            }
        }

        @Override
        public void openChannels(List<Channels.Channel> channels) {
            if (FragmentUtils.isAttached(ContentFragment.this)) {
                // Opens the channels overlay with the given list, or shows the frame again if a
                // channels fragment is already present.
                ThreadUtils.runOnUIThread(() -> showChannelsComponent(channels));
            }
        }

        @Override
        public void closeChannels() {
            if (FragmentUtils.isAttached(ContentFragment.this)) {
                ThreadUtils.runOnUIThread(ContentFragment.this::hideChannelsComponent);
            }
        }

        @Override
        public void openWebview(@NonNull String origin, @NonNull String url) {
            if (FragmentUtils.isAttached(ContentFragment.this)) {
                // Both webview calls go through the chat pane: opening pushes the url, and
                // closing, below, pops it.
                ThreadUtils.runOnUIThread(() -> showChatFragment(origin, url));
            }
        }

        @Override
        public void closeWebview() {
            if (FragmentUtils.isAttached(ContentFragment.this)) {
                ThreadUtils.runOnUIThread(() -> showChatFragment(true));
            }
        }

        @Override
        public void onUploadURLGenerated(BucketUrlUploadGeneratedEvent event) {
        }

        @Override
        public void showGallery(@NonNull FileContent file) {
            // These gallery callbacks post without an attachment check here; the target methods
            // make that check on the UI thread.
            ThreadUtils.runOnUIThread(() -> ContentFragment.this.showGallery(file));
        }

        @Override
        public void closeGallery() {
            ThreadUtils.runOnUIThread(ContentFragment.this::closeGallery);
        }
    };

}
