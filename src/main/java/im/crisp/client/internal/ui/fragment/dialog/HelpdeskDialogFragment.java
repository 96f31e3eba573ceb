/*
 * Shows a dialog where the user types a query, gets helpdesk suggestions and article results
 * through the shared EventBus, and reads a chosen article in an embedded WebView. Text edits and
 * the keyboard search action go to suggestAndSearch, which debounces them on a Timer and, once the
 * delay passes, shows a spinning loader and sends the query to the EventBus. The listener,
 * registered only between onStart and onStop, fills the adapter or the no-result label, sets the
 * suggestion text and stops the loader on the UI thread. loadArticle swaps the search views for
 * the article views and backToSearch swaps them back, while the query and any visible article URL
 * are kept across recreation in the saved-instance Bundle.
 */
package im.crisp.client.internal.ui.fragment.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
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
import im.crisp.client.internal.ui.adapter.helpdesk.HelpdeskArticleAdapter;
import im.crisp.client.internal.ui.adapter.helpdesk.HelpdeskArticleViewHolder;
import im.crisp.client.internal.utils.EnvironmentUtils;
import im.crisp.client.internal.utils.RoundBackgroundDrawable;
import im.crisp.client.internal.utils.StringUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.markdown.smiley.CrispSmiley;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives article taps from the result rows through onArticleClick, which builds the article URL
 * from the cached settings.
 */
public final class HelpdeskDialogFragment extends DialogFragment implements HelpdeskArticleViewHolder.OnArticleClickListener {

    private static final String STATE_SEARCH_QUERY = "searchQuery";

    private static final String STATE_ARTICLE_URL = "articleURL";
    /**
     * Loaded into the WebView and stored as currentArticleURL when going back to search, so the
     * old page is cleared and later link checks compare against the blank page.
     */
    private static final String ARTICLE_URL_BLANK = "about:blank";

    /**
     * Debounce delay in milliseconds: a new call within 200 ms cancels the pending task, so typing
     * "abc" quickly sends one search for "abc" instead of three.
     */
    private static final int SUGGEST_AND_SEARCH_DELAY = 200;

    private LinearLayout searchBar;
    private AppCompatImageButton searchCloseButton;
    private AppCompatImageView searchIcon;
    private AppCompatImageView loaderIcon;
    private AppCompatEditText searchField;
    private AppCompatTextView searchSuggest;

    private FrameLayout articleBar;
    private AppCompatImageButton articleBackButton;
    private AppCompatImageButton articleOpenButton;

    private RecyclerView searchResults;
    private AppCompatTextView searchNoResult;

    private FrameLayout article;
    private WebView articleContent;
    private ProgressBar articleProgress;

    /**
     * The only URL the WebView may navigate to by itself; any other link is handed to an external
     * app by shouldOverrideUrlLoading. It stays null until loadArticle or backToSearch sets it.
     */
    private String currentArticleURL;

    private LinearLayout bottomBar;
    private AppCompatImageView bottomBarIcon;
    private AppCompatTextView bottomBarText;

    private HelpdeskArticleAdapter adapter;

    /**
     * Turns loaderIcon a full 360 degrees every second with no end; dismissLoader pauses it
     * instead of cancelling it so showLoader can resume it.
     */
    private ObjectAnimator loaderAnimator;

    /**
     * One Timer per fragment instance, created in the constructor; its background thread runs the
     * debounced search tasks.
     */
    private final Timer suggestAndSearchTimer;
    /**
     * Holds only the most recent pending debounce task, so each call to suggestAndSearch can
     * cancel it and put a new one in its place.
     */
    private TimerTask suggestAndSearchTimerTask;

    public static HelpdeskDialogFragment newInstance() {
        return new HelpdeskDialogFragment();
    }

    public HelpdeskDialogFragment() {
        suggestAndSearchTimer = new Timer();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The adapter is created on attach so it already exists when onCreateView binds it to the
        // RecyclerView.
        adapter = new HelpdeskArticleAdapter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, Theme.getDialogTheme());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // requestFeature must run before the window receives its content, so the title is removed
        // here, before the inflated view is returned and set on the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.crisp_fragment_dialog_helpdesk, container, false);

        // Bind UI
        searchBar = view.findViewById(R.id.crisp_helpdesk_search_bar);
        searchCloseButton = view.findViewById(R.id.crisp_helpdesk_search_close);
        searchIcon = view.findViewById(R.id.crisp_helpdesk_search_icon);
        loaderIcon = view.findViewById(R.id.crisp_helpdesk_search_loader);
        searchField = view.findViewById(R.id.crisp_helpdesk_search_field);
        searchSuggest = view.findViewById(R.id.crisp_helpdesk_search_suggest);

        articleBar = view.findViewById(R.id.crisp_helpdesk_article_bar);
        articleBackButton = view.findViewById(R.id.crisp_helpdesk_article_back);
        articleOpenButton = view.findViewById(R.id.crisp_helpdesk_article_open);

        searchResults = view.findViewById(R.id.crisp_helpdesk_search_results);
        searchResults.setAdapter(adapter);
        searchNoResult = view.findViewById(R.id.crisp_helpdesk_search_noresult);

        article = view.findViewById(R.id.crisp_helpdesk_article);
        articleContent = view.findViewById(R.id.crisp_helpdesk_article_content);
        // JavaScript is turned on so article pages that need it render inside the WebView.
        articleContent.getSettings().setJavaScriptEnabled(true);
        articleProgress = view.findViewById(R.id.crisp_helpdesk_article_progress);

        bottomBar = view.findViewById(R.id.crisp_helpdesk_bottombar);
        bottomBarIcon = view.findViewById(R.id.crisp_helpdesk_bottombar_icon);
        bottomBarText = view.findViewById(R.id.crisp_helpdesk_bottombar_text);
        // Underlines the label text already set in the layout.
        bottomBarText.setText(StringUtils.underline(bottomBarText.getText().toString()));

        loaderAnimator = ObjectAnimator.ofFloat(loaderIcon, "rotation", 0.f, 360.0f);
        loaderAnimator.setDuration(1000);
        loaderAnimator.setInterpolator(new LinearInterpolator());
        loaderAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // Theme colors are applied to the freshly bound views before any listener can fire.
        updateUI();
        bindUIListeners();

        // Restore saved state
        if (savedInstanceState != null) {
            String previousSearchQuery = savedInstanceState.getString(STATE_SEARCH_QUERY);

            // Setting the restored text fires the TextWatcher, which starts the debounced search
            // itself; with no saved text an empty search is started directly so the list still
            // gets filled.
            if (previousSearchQuery != null) {
                searchField.setText(previousSearchQuery);
            } else {
                suggestAndSearch("");
            }

            // Only present when an article was visible at save time, in which case the article
            // view is reopened on that URL.
            String currentArticleURL = savedInstanceState.getString(STATE_ARTICLE_URL);
            if (currentArticleURL != null) {
                loadArticle(currentArticleURL);
            }
        } else {
            // First opening: an empty query fills the results before the user types anything.
            suggestAndSearch("");
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        String savedArticle = null;
        // An article URL is saved only while the article view is visible; otherwise null is stored
        // and restore stays on the search list.
        if (article.getVisibility() == View.VISIBLE) {
            savedArticle = articleContent.getUrl();
        }

        outState.putString(STATE_ARTICLE_URL, savedArticle);

        Editable searchQuery = searchField.getText();
        // Always stores a string, using "" when the field has no text.
        outState.putString(STATE_SEARCH_QUERY, searchQuery != null ? searchQuery.toString() : "");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached only while the fragment is started, so search answers arriving
        // after onStop are not delivered here.
        EventBus.getInstance().addListener(eventsListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getInstance().removeListener(eventsListener);
    }

    private final EventBus.EventsListener eventsListener = new EventBus.EventsListener() {
        @Override
        public void onHelpdeskArticlesSearched(HelpdeskArticleSearchedEvent event) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Event callbacks are moved to the UI thread through the activity; when the
                // fragment is detached getActivity returns null and the event is dropped.
                activity.runOnUiThread(() -> {
                    List<HelpdeskArticleSearchedEvent.Result> articles = event.getResults();

                    // An empty result list hides the RecyclerView and shows the no-result label;
                    // the adapter is only updated when there are articles.
                    if (articles.isEmpty()) {
                        searchResults.setVisibility(View.GONE);
                        searchNoResult.setVisibility(View.VISIBLE);
                    } else {
                        searchNoResult.setVisibility(View.GONE);
                        searchResults.setVisibility(View.VISIBLE);
                        adapter.updateArticles(articles);
                    }

                    dismissLoader();
                });
            }
        }

        @Override
        public void onHelpdeskArticleSuggested(HelpdeskArticleSuggestedEvent event) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    // The best match from the server is shown as the suggestion line, and the
                    // loader stops because an answer arrived.
                    searchSuggest.setText(event.getBestResult());
                    dismissLoader();
                });
            }
        }

        // The remaining callbacks belong to the chat screen and need nothing from this dialog, so
        // they are left empty.
        @Override
        public void onConnect() {
        }

        @Override
        public void onDisconnect() {
        }

        @Override
        public void focusIdentity(Settings.IdentifyMethod method) {
        }

        @Override
        public void showGallery(FileContent content) {
        }

        @Override
        public void closeGallery() {
        }

        @Override
        public void onSessionJoined(SessionJoinedEvent event) {
        }

        @Override
        public void onMessageReceived(ChatMessage message) {
        }

        @Override
        public void onSentMessageDelivered(ChatMessage message) {
        }

        @Override
        public void onSentMessagesRead(List<Long> timestamps) {
        }

        @Override
        public void onMessageUpdated(ChatMessage message) {
        }

        @Override
        public void onMessageDeleted(ChatMessage message) {
        }

        @Override
        public void onSendMessage(ChatMessage message) {
        }

        @Override
        public void onSentMessageDeliveryFailed(ChatMessage message) {
        }

        @Override
        public void onSettings(SettingsEvent event) {
        }

        @Override
        public void onSmileySelected(CrispSmiley smiley) {
        }

        @Override
        public void openHelpdesk() {
        }

        @Override
        public void onError(Throwable throwable) {
        }

        @Override
        public void onUploadURLGenerated(BucketUrlUploadGeneratedEvent event) {
        }

        @Override
        public void onPurgeRequest() {
        }

        @Override
        public void toggleMediaSelectionComponent(boolean displayed) {
        }

        @Override
        public void onGIFsListed(MediaAnimationListedEvent event) {
        }

        @Override
        public void onGifSelectFailed() {
        }

        @Override
        public void onGifSelected(AnimationContent animation) {
        }
    };

    private void updateUI() {
        int primaryColor = Theme.Color.getThemeColor().getRegular();
        int background = getResources().getColor(R.color.crisp_helpdesksearch_backbutton_background);
        RoundBackgroundDrawable roundBackgroundDrawableWithText = new RoundBackgroundDrawable(background, EnvironmentUtils.dpToPx(2));
        // The loader background uses a 26 dp radius, while the back and close buttons share one 2
        // dp drawable in the back-button color.
        RoundBackgroundDrawable roundBackgroundDrawable = new RoundBackgroundDrawable(primaryColor, EnvironmentUtils.dpToPx(26));

        loaderIcon.setBackgroundDrawable(roundBackgroundDrawable);
        articleOpenButton.setBackgroundDrawable(new RoundBackgroundDrawable(primaryColor, EnvironmentUtils.dpToPx(2)));
        articleBackButton.setBackgroundDrawable(roundBackgroundDrawableWithText);
        searchCloseButton.setBackgroundDrawable(roundBackgroundDrawableWithText);
        bottomBarText.setTextColor(primaryColor);

        // A single entry with an empty state set matches every view state, so the icon is tinted
        // with the primary color in all states.
        ImageViewCompat.setImageTintList(bottomBarIcon, new ColorStateList(new int[][]{new int[0]}, new int[]{primaryColor}));
        // SRC_IN keeps the progress drawable's shape but paints it fully in the primary color.
        articleProgress.getIndeterminateDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    // region Bindings
    private void bindUIListeners() {
        searchCloseButton.setOnClickListener((view) -> dismiss());
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the programmatic setText during restore, goes through the
                // debounce rather than sending a search directly.
                suggestAndSearch(s.toString());
            }
        });
        // The keyboard search action sends the current text again; returning false leaves the
        // IME's default handling in place.
        searchField.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Editable text = searchField.getText();
                suggestAndSearch(text != null ? text.toString() : "");
            }

            return false;
        });
        // Opens the helpdesk channel outside the dialog, but only when an activity is attached and
        // settings are already cached.
        bottomBar.setOnClickListener((view) -> {
            FragmentActivity activity = getActivity();
            SettingsEvent settings = DataCache.getInstance().getSettings();
            if (activity != null && settings != null) {
                Channels.Channel helpDeskChannel = settings.channels.getHelpDesk(true);
                helpDeskChannel.open(activity);
            }
        });
        articleBackButton.setOnClickListener((view) -> backToSearch());
        articleContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                articleProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                articleProgress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only a link whose normalized form equals currentArticleURL stays in the WebView;
                // any other link opens in an external app and the WebView keeps its current page.
                String normalizedURL = StringUtils.normalizeURL(url);
                if (normalizedURL.equals(currentArticleURL)) {
                    // Let the WebView handle the URL
                    return false;
                } else {
                    // Open links to external pages outside the WebView
                    loadExternalLink(url);
                    return true;
                }
            }
        });
    }
    // endregion

    private void suggestAndSearch(String query) {
        // Cancels the still-pending task so only the latest query is sent when the delay ends.
        if (suggestAndSearchTimerTask != null) {
            suggestAndSearchTimerTask.cancel();
            suggestAndSearchTimerTask = null;
        }

        // Runs on the Timer thread: the loader is shown on the UI thread, then the query is sent
        // without waiting for the loader to appear.
        suggestAndSearchTimerTask = new TimerTask() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(HelpdeskDialogFragment.this::showLoader);
                }

                EventBus.getInstance().suggestAndSearchHelpdesk(query);
            }
        };
        suggestAndSearchTimer.schedule(suggestAndSearchTimerTask, SUGGEST_AND_SEARCH_DELAY);

        // An empty query clears the suggestion at once instead of waiting for the server's answer.
        if (query.isEmpty()) {
            searchSuggest.setText(null);
        }
    }

    private void showLoader() {
        searchIcon.setVisibility(View.GONE);
        loaderIcon.setVisibility(View.VISIBLE);

        // A paused animator resumes from its current angle; the first time it has never run, so it
        // is started from 0 degrees.
        if (loaderAnimator.isPaused()) {
            loaderAnimator.resume();
        } else {
            loaderAnimator.start();
        }
    }

    private void dismissLoader() {
        loaderIcon.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);
        // Paused rather than ended so the next showLoader continues the rotation through resume.
        loaderAnimator.pause();
    }

    /**
     * Returns from an article to the search list: the article views are hidden, the WebView is
     * blanked and its history cleared so the old article cannot be reached again.
     */
    private void backToSearch() {
        articleBar.setVisibility(View.GONE);

        searchBar.setVisibility(View.VISIBLE);
        article.setVisibility(View.GONE);
        currentArticleURL = ARTICLE_URL_BLANK;
        articleContent.loadUrl(ARTICLE_URL_BLANK);
        articleContent.clearHistory();

        searchResults.setVisibility(View.VISIBLE);

        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the search views and shows the article views. currentArticleURL is set before loadUrl
     * so shouldOverrideUrlLoading already sees the new page, and the open button is rebound to
     * this URL each time.
     */
    private void loadArticle(String url) {
        searchBar.setVisibility(View.GONE);
        articleBar.setVisibility(View.VISIBLE);

        searchResults.setVisibility(View.GONE);

        article.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);

        currentArticleURL = url;
        articleContent.loadUrl(url);
        articleOpenButton.setOnClickListener(view -> loadExternalLink(url));
    }

    private void loadExternalLink(String url) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The resolveActivity check skips the launch when no installed app can view the URL,
            // so startActivity is never called without a handler.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onArticleClick(HelpdeskArticleSearchedEvent.Result article) {
        SettingsEvent settings = DataCache.getInstance().getSettings();
        if (settings != null) {
            Channels.Channel helpDeskChannel = settings.channels.getHelpDesk(true);

            if (helpDeskChannel != null) {
                Uri helpDeskURI = helpDeskChannel.getUri();
                if (helpDeskURI != null) {
                    // Builds base/locale/article/slug from the helpdesk URI; for example base B,
                    // locale en and slug s give B/en/article/s, which becomes currentArticleURL.
                    loadArticle(helpDeskURI.toString() + "/" + article.getLocale() + "/article/" + article.getSlug());
                }
            }
        }
    }
}
