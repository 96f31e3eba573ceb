/*
 * Hosts a full-screen WebView that loads one URL and shows a linear progress bar while each page
 * loads. The URL comes from the constructor, or from the saved state when the system recreates the
 * fragment. A settings event from the EventBus recolours the progress bar with the current theme
 * colour; this listener is attached only between onStart and onStop. A back press does not pop the
 * fragment itself: it asks the EventBus to close the webview, so whatever listens for closeWebview
 * removes it.
 */
package im.crisp.client.internal.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import im.crisp.client.R;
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
import im.crisp.client.internal.utils.FragmentUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.markdown.smiley.CrispSmiley;
import im.crisp.common.utils.ThreadUtils;

import java.util.List;

public final class ChatWebViewFragment extends Fragment {

    /**
     * Bundle key under which the URL survives recreation, because a recreated fragment is built
     * with the no-argument constructor and loses the constructor value.
     */
    private static final String STATE_URL = "im.crisp.client.internal.ui.fragment.ChatWebViewFragment.STATE_URL";

    /**
     * Enabled from construction, so while this fragment is at least started it takes every back
     * press away from the activity and routes it to the EventBus.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            EventBus.getInstance().closeWebview();
        }
    };

    @Nullable
    private LinearProgressIndicator progress;
    @Nullable
    private WebView webView;
    /**
     * Stays null when the no-argument constructor is used and no saved state holds a URL; the
     * WebView then loads nothing.
     */
    @Nullable
    private String url;

    /**
     * Needed by the fragment framework when it recreates the fragment; the URL is then read back
     * in onCreateView.
     */
    public ChatWebViewFragment() {
    }

    public ChatWebViewFragment(@NonNull String url) {
        this.url = url;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with this fragment as lifecycle owner makes the dispatcher enable the
        // callback only while the fragment is started.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.crisp_sdk_fragment_chat_webview, container, false);
        progress = content.findViewById(R.id.crisp_sdk_chat_webview_progress);
        webView = content.findViewById(R.id.crisp_sdk_chat_webview_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Restore the url saved in onSaveInstanceState
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(STATE_URL);
        }
        // Colours the progress bar before any page starts, so the first load already shows the
        // theme colour.
        updateTheme(requireContext());

        // The WebViewClient must be set before loadUrl, otherwise onPageStarted for the first page
        // would not show the progress bar.
        bindUIListeners();

        loadUrl();

        return content;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Theme changes that arrive while stopped are missed here; the view is recoloured by
        // updateTheme in onCreateView when it is rebuilt.
        EventBus.getInstance().addListener(eventsListener);
    }

    @Override
    public void onStop() {
        EventBus.getInstance().removeListener(eventsListener);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_URL, url);
    }

    @Override
    public void onDestroy() {
        onBackPressedCallback.remove();
        super.onDestroy();
    }

    private final EventBus.EventsListener eventsListener = new EventBus.EventsListener() {
        @Override
        public void onSettings(@NonNull SettingsEvent payload) {
            // requireContext throws when the fragment is detached, so events that arrive after
            // detachment are dropped here.
            if (!FragmentUtils.isAttached(ChatWebViewFragment.this)) {
                return;
            }
            // The context is captured on the calling thread, and only the view update is posted to
            // the UI thread, because views may be changed only there.
            final Context context = requireContext();
            ThreadUtils.runOnUIThread(() -> updateTheme(context));
        }

        // This callback and every one that follows are empty: of all the bus events, only settings
        // changes affect this screen.
        @Override
        public void onConnect() {
        }

        @Override
        public void onDisconnect() {
        }

        @Override
        public void onError(@NonNull Throwable throwable) {
        }

        @Override
        public void onSessionJoined(@NonNull SessionJoinedEvent payload) {
        }

        @Override
        public void onPurgeRequest() {
        }

        @Override
        public void onMessageReceived(@NonNull ChatMessage message) {
        }

        @Override
        public void onMessageUpdated(@NonNull ChatMessage message) {
        }

        @Override
        public void onMessageDeleted(@NonNull ChatMessage message) {
        }

        @Override
        public void onSentMessagesRead(@NonNull List<Long> range) {
        }

        @Override
        public void onUploadURLGenerated(@NonNull BucketUrlUploadGeneratedEvent payload) {
        }

        @Override
        public void openWebview(@NonNull String url, @Nullable String title) {
        }

        @Override
        public void closeWebview() {
        }

        @Override
        public void showHelpdesk() {
        }

        @Override
        public void openHelpdeskArticle(@NonNull HelpdeskArticleSearchedEvent.Result result) {
        }

        @Override
        public void onHelpdeskArticlesSearched(@NonNull HelpdeskArticleSearchedEvent payload) {
        }

        @Override
        public void onHelpdeskArticleSuggested(@NonNull HelpdeskArticleSuggestedEvent payload) {
        }

        @Override
        public void showGallery(@NonNull FileContent file) {
        }

        @Override
        public void focusMessage(@NonNull ChatMessage message) {
        }

        @Override
        public void closeGallery() {
        }

        @Override
        public void onSendMessage(@NonNull ChatMessage message) {
        }

        @Override
        public void onSentMessageDeliveryFailed(@NonNull ChatMessage message) {
        }

        @Override
        public void onSentMessageDelivered(@NonNull ChatMessage message) {
        }

        @Override
        public void onGifSelected(@NonNull AnimationContent content) {
        }

        @Override
        public void onGIFsListed(@NonNull MediaAnimationListedEvent payload) {
        }

        @Override
        public void toggleMediaSelectionComponent(boolean isOpen) {
        }

        @Override
        public void onSmileySelected(@NonNull CrispSmiley smiley) {
        }

        @Override
        public void onGifSelectFailed() {
        }

        @Override
        public void openChannels(@NonNull List<Channels.Channel> channels) {
        }

        @Override
        public void closeChannels() {
        }

        @Override
        public void focusIdentity(@NonNull Settings.IdentifyMethod method) {

        }

        @Override
        public void scrollToLastMessage() {

        }

        @Override
        public void focusCompose() {

        }

        @Override
        public void toggleFeedbackComponent(boolean isOpen) {

        }
    };

    private void updateTheme(@NonNull Context context) {
        // setIndicatorColor takes an array of colours; one entry gives a single solid colour, for
        // example the theme's regular colour for this context.
        final int[] colors = new int[]{Theme.Color.getThemeColor().getRegular(context)};
        // progress is set in onCreateView, so this must not run before the view has been created.
        progress.setIndicatorColor(colors);
    }

    private void loadUrl() {
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void bindUIListeners() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown again at every page start, including redirects and links followed inside
                // the WebView.
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // INVISIBLE rather than GONE keeps the bar's space in the layout, so the page does
                // not shift when loading ends.
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }
}
