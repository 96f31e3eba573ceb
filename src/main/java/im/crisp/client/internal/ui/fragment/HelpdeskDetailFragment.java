/*
 * Shows one helpdesk article inside a parent HelpdeskFragment: a header with an optional category
 * and the title, a button that opens the article in an external browser, and a WebView that loads
 * a compact reader page. The article comes from the package-private constructor or setArticle, or
 * from saved state after recreation. generateURLs builds three URLs from the cached settings'
 * helpdesk channel URL plus the article locale and slug, and updateUI then loads the compact one.
 * Back presses and the back button both ask the parent to pop this page. While started, the
 * fragment listens on the shared EventBus and reacts only to settings updates, by re-applying
 * theme colors.
 */
package im.crisp.client.internal.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.google.android.material.transition.MaterialSharedAxis;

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
import im.crisp.client.internal.utils.BundleUtils;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.FragmentUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.markdown.smiley.CrispSmiley;
import im.crisp.common.utils.IntentUtils;
import im.crisp.common.utils.ThreadUtils;

import java.util.List;

/**
 * A fragment that represents a Crisp Helpdesk detail UI feature provided by {@code HelpdeskFragment}.
 */
public final class HelpdeskDetailFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores the article; onCreateView reads it back
     * whenever savedInstanceState is non-null.
     */
    private static final String STATE_ARTICLE = "im.crisp.client.internal.ui.fragment.HelpdeskDetailFragment.STATE_ARTICLE";

    /**
     * Created enabled, so once registered in onCreate it consumes system back presses and routes
     * them to backToList instead of the activity's default back handling.
     */
    private final OnBackPressedCallback onBackPressedCallback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    backToList();
                }
            };

    // Backing data
    @NonNull
    private HelpdeskArticleSearchedEvent.Result article;
    /**
     * Helpdesk base URL plus "/" plus the article locale; shouldOverrideUrlLoading uses it as the
     * prefix for links kept inside the WebView. Stays null until generateURLs finds a base URL.
     */
    private String localeURL;
    /**
     * localeURL + "/article/" + slug, the page opened in an external browser by the open button.
     */
    private String externalArticleURL;
    /**
     * externalArticleURL + "/reader/compact", the page the WebView loads; updateUI skips loading
     * while this is null.
     */
    private String compactArticleURL;
    // UI crisp_sdk_fragment_helpdesk_detail.xml
    private MaterialButton backButton;
    private LinearLayout category;
    private MaterialTextView categoryText;
    private MaterialTextView title;
    private Button openButton;
    private LinearProgressIndicator progress;
    private WebView webView;

    /**
     * Public no-arg constructor so the framework can recreate the fragment; article is then null
     * until onCreateView restores it from saved state.
     */
    public HelpdeskDetailFragment() {
    }

    /**
     * Used by HelpdeskFragment.pushArticle to create a detail page for the chosen article.
     */
    HelpdeskDetailFragment(@NonNull HelpdeskArticleSearchedEvent.Result article) {
        this.article = article;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = requireActivity();
        OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
        // Registering with this fragment as lifecycle owner makes the callback active only while
        // the fragment is started.
        dispatcher.addCallback(this, onBackPressedCallback);

        // Forward shared-axis motion on enter and backward motion on exit, so pushing and popping
        // slide horizontally.
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setExitTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.crisp_sdk_fragment_helpdesk_detail, container, false);

        backButton = root.findViewById(R.id.crisp_sdk_helpdesk_detail_back);
        category = root.findViewById(R.id.crisp_sdk_helpdesk_detail_category);
        categoryText = root.findViewById(R.id.crisp_sdk_helpdesk_detail_category_text);
        title = root.findViewById(R.id.crisp_sdk_helpdesk_detail_title);
        openButton = root.findViewById(R.id.crisp_sdk_helpdesk_detail_open);
        progress = root.findViewById(R.id.crisp_sdk_helpdesk_detail_progress);
        webView = root.findViewById(R.id.crisp_sdk_helpdesk_detail_web);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // After recreation the no-arg constructor left article null, so it must be restored here
        // before generateURLs and updateUI dereference it.
        if (savedInstanceState != null) {
            // Restore module-persisted state
            article = BundleUtils.getParcelable(savedInstanceState, STATE_ARTICLE,
                    HelpdeskArticleSearchedEvent.Result.class);
        }

        // URLs are generated before updateUI so it can load the compact page, and listeners are
        // bound first so the WebViewClient sees that first page start and shows the progress bar.
        generateURLs();

        bindUIListeners();

        updateTheme(requireContext());
        updateUI();

        return root;
    }

    /**
     * The regular theme shade tints the back button background and the progress bar, and the
     * reverse shade tints the back icon. The open button has no visible label handled here, so it
     * gets a localized content description and tooltip. Runs on view creation and again on every
     * settings event.
     */
    private void updateTheme(@NonNull Context context) {
        Theme.Color color = Theme.Color.getThemeColor();
        int color500 = color.getRegular(context);
        int colorReverse = color.getReverse(context);

        backButton.setBackgroundTintList(ColorUtils.getStatelessColor(color500));
        backButton.setIconTint(ColorUtils.getStatelessColor(colorReverse));
        progress.setIndicatorColor(color500);

        String buttonDescription = Theme.Text.getHelpdeskOpen(context);

        openButton.setContentDescription(buttonDescription);
        TooltipCompat.setTooltipText(openButton, buttonDescription);
    }

    private void updateUI() {
        // Update category visibility
        String categoryText = article.getCategory();
        // The category row is shown only for a non-null, non-empty category; otherwise it is GONE
        // and takes no space.
        if (categoryText != null && !categoryText.isEmpty()) {
            this.categoryText.setText(categoryText);
            this.category.setVisibility(View.VISIBLE);
        } else {
            this.category.setVisibility(View.GONE);
        }

        // Update title
        title.setText(article.getTitle());

        if (compactArticleURL != null) {
            webView.loadUrl(compactArticleURL);
        }
    }

    /**
     * Called by HelpdeskFragment when it reuses a visible detail page; it regenerates the URLs for
     * the new locale and slug and reloads. It relies on the views already existing.
     */
    void setArticle(@NonNull HelpdeskArticleSearchedEvent.Result article) {
        this.article = article;

        generateURLs();

        updateUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only between onStart and onStop, so settings updates are
        // handled only while the fragment is started.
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
        outState.putParcelable(STATE_ARTICLE, article);
    }

    @Override
    public void onDestroy() {
        // Detaches the back callback from the dispatcher when the fragment is destroyed.
        onBackPressedCallback.remove();
        super.onDestroy();
    }

    private void backToList() {
        Fragment parent = getParentFragment();
        // Acts only when hosted by a HelpdeskFragment; any other parent means the back press does
        // nothing.
        if (parent instanceof HelpdeskFragment) {
            ((HelpdeskFragment) parent).pop();
        }
    }

    private void openExternalUrl(String url) {
        // Skips a null URL, which occurs when generateURLs found no base URL. It also checks
        // attachment because requireContext throws on a detached fragment.
        if (url != null && FragmentUtils.isAttached(this)) {
            Context context = requireContext();
            IntentUtils.openExternalUrl(context, url);
        }
    }

    private void bindUIListeners() {
        backButton.setOnClickListener(v -> backToList());

        // The progress bar shows while a page loads and becomes INVISIBLE afterwards, which keeps
        // its layout space so the page does not jump.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links under the locale URL that contain the article slug stay in the WebView,
                // because returning false lets it navigate. For base B, locale "en" and slug "s",
                // B/en/article/s/reader/compact stays, while B/en/article/other is handed to the
                // external browser and returning true cancels in-view loading.
                if (url.startsWith(localeURL) && url.contains(article.getSlug())) {
                    return false;
                }

                openExternalUrl(url);
                return true;
            }
        });

        openButton.setOnClickListener(v -> openExternalUrl(externalArticleURL));
    }

    /**
     * Reads the cached settings and their helpdesk channel. If the settings, the channel or its
     * URL is missing, the fields keep their previous values, which are null on first use. For base
     * B, locale "fr" and slug "reset", the results are B/fr, B/fr/article/reset and
     * B/fr/article/reset/reader/compact.
     */
    private void generateURLs() {
        SettingsEvent event = DataCache.getInstance().getSettings();
        if (event != null) {
            Channels.Channel channel = event.channels.getHelpDesk(true);

            if (channel != null) {
                String baseURL = channel.getUrl();

                if (baseURL != null) {
                    localeURL = baseURL + "/" + article.getLocale();
                    externalArticleURL = localeURL + "/article/" + article.getSlug();
                    compactArticleURL = externalArticleURL + "/reader/compact";
                }
            }
        }
    }

    /**
     * Implements every EventBus callback, but only onSettings does any work; the rest are
     * deliberate no-ops.
     */
    private final EventBus.EventsListener eventsListener = new EventBus.EventsListener() {
        @Override
        public void onConnect() {
        }

        @Override
        public void onDisconnect() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onSessionJoined(SessionJoinedEvent events) {
        }

        @Override
        public void onSmileySelected(CrispSmiley emoji) {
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
        public void onSentMessagesRead(List<Long> timestamps) {
        }

        @Override
        public void onMessageReceived(ChatMessage message) {
        }

        @Override
        public void onMessageUpdated(ChatMessage message) {
        }

        @Override
        public void onMessageDeleted(ChatMessage message) {
        }

        @Override
        public void onPurgeRequest() {
        }

        @Override
        public void focusCompose() {
        }

        @Override
        public void scrollToLastMessage() {
        }

        @Override
        public void focusIdentity(Settings.IdentifyMethod identifier) {
        }

        @Override
        public void focusMessage(ChatMessage message) {
        }

        @Override
        public void onUploadURLGenerated(BucketUrlUploadGeneratedEvent event) {
        }

        @Override
        public void openWebview(String url, String helpUrl) {
        }

        @Override
        public void closeWebview() {
        }

        @Override
        public void showGallery(FileContent file) {
        }

        @Override
        public void closeGallery() {
        }

        @Override
        public void openChannels(List<Channels.Channel> channels) {
        }

        @Override
        public void closeChannels() {
        }

        @Override
        public void onGIFsListed(MediaAnimationListedEvent event) {
        }

        @Override
        public void onGifSelected(AnimationContent gif) {
        }

        @Override
        public void onGifSelectFailed() {
        }

        @Override
        public void onSettings(SettingsEvent event) {
            // Attachment is checked before requireContext, which would throw otherwise. The
            // context is captured now and the theme update is posted to the UI thread, since the
            // event may arrive on another thread.
            if (FragmentUtils.isAttached(HelpdeskDetailFragment.this)) {
                Context context = requireContext();
                ThreadUtils.runOnUIThread(() -> updateTheme(context));
            }
        }

        @Override
        public void showHelpdesk() {
        }

        @Override
        public void onHelpdeskArticlesSearched(HelpdeskArticleSearchedEvent event) {
        }

        @Override
        public void openHelpdeskArticle(HelpdeskArticleSearchedEvent.Result article) {
        }

        @Override
        public void onHelpdeskArticleSuggested(HelpdeskArticleSuggestedEvent event) {
        }

        @Override
        public void toggleFeedbackComponent(boolean toggledOn) {
        }

        @Override
        public void toggleMediaSelectionComponent(boolean toggledOn) {
        }
    };
}
