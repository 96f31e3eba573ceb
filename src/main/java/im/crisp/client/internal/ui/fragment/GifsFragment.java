/*
 * Lets the user search animated GIFs and shows the results in a flexbox grid whose rows are
 * centered. Each edit, IME search action or hardware Enter schedules a delayed query on a
 * background timer, and that query asks the event bus to search. Results come back through a bus
 * listener registered from onStart to onStop, and they are applied to the adapter on the UI
 * thread. The adapter lives from onAttach to onDetach. Each start queues a search until a result
 * set has arrived. Picking a GIF clears the field, which goes through the text watcher like any
 * other edit.
 */
package im.crisp.client.internal.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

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
import im.crisp.client.internal.ui.adapter.gifs.GifsAdapter;
import im.crisp.client.internal.utils.FragmentUtils;
import im.crisp.client.internal.utils.TextViewUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.markdown.smiley.CrispSmiley;
import im.crisp.common.utils.ThreadUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class GifsFragment extends Fragment {

    //region Constants

    private static final int SEARCH_DELAY = 100;
    /**
     * Both the initial query and the value the field is reset to, so a freshly started fragment
     * searches with this query.
     */
    private static final String EMPTY_SEARCH_QUERY = "";

    //endregion Constants

    //region Fields

    private TextInputLayout searchLayout;
    private TextInputEditText searchEditText;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private GifsAdapter adapter;
    /**
     * Holds the last text read from the field; the timer task reads it when it runs, so it sends
     * whatever was typed last.
     */
    private String searchQuery = EMPTY_SEARCH_QUERY;
    /**
     * Set only once a result list has been applied; until then every onStart queues a search
     * again.
     */
    private boolean gifsLoaded;
    /**
     * The pending delayed search, replaced on each call to search.
     */
    private TimerTask searchTimerTask;
    /**
     * One timer per fragment; its tasks run on the timer's own background thread, not on the UI
     * thread.
     */
    private final Timer searchTimer = new Timer();

    //endregion Fields

    //region Fragment

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new adapter is made on each attach, so it exists before onCreateView sets it on the
        // list, even after onDetach has cleared the previous one.
        adapter = new GifsAdapter();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R.layout.crisp_sdk_fragment_gifs,
                container,
                false
        );

        this.searchLayout = view.findViewById(R.id.crisp_sdk_gifs_search_layout);
        this.searchEditText = view.findViewById(R.id.crisp_sdk_gifs_search_edittext);
        this.emptyView = view.findViewById(R.id.crisp_sdk_gifs_noresults);

        this.recyclerView = view.findViewById(R.id.crisp_sdk_gifs_recycler);
        // The layout must declare a FlexboxLayoutManager on this list, or the cast fails; CENTER
        // centers each row of GIFs.
        FlexboxLayoutManager flexboxManager =
                (FlexboxLayoutManager) recyclerView.getLayoutManager();
        flexboxManager.setJustifyContent(JustifyContent.CENTER);
        recyclerView.setAdapter(adapter);

        updateUI();
        bindUIListeners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered before the search is queued, so the result event for that
        // search can reach it; onStop removes it again.
        EventBus.getInstance().addListener(eventsListener);
        if (!gifsLoaded) {
            search();
        }
    }

    @Override
    public void onStop() {
        EventBus.getInstance().removeListener(eventsListener);
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null check covers a fragment whose view was never created; detaching the adapter
        // from the list comes before the field is cleared.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        // A results update already posted to the UI thread checks for this null and then does
        // nothing.
        adapter = null;
    }

    //endregion Fragment

    //region Methods

    private void updateUI() {
        Context context = requireContext();
        Theme.Color theme = Theme.Color.getThemeColor();
        int foreground = theme.getRegular(context);
        int highlight = theme.getShade100(context);

        TextViewUtils.setCursorColor(this.searchLayout, foreground);
        TextViewUtils.setHandlesColor(this.searchEditText, foreground);
        this.searchEditText.setHighlightColor(highlight);
        this.searchEditText.setHintTextColor(getResources().getColor(
                R.color.crisp_sdk_textfield_placeholder));

        this.searchEditText.setHint(Theme.Text.getGifsSearch(context));
        this.emptyView.setText(Theme.Text.getGifsNoResults(context));
    }

    private void bindUIListeners() {
        searchLayout.setStartIconOnClickListener(v -> clearSearchField());

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after
            ) {}

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count
            ) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The old length is taken before the field is overwritten, so the icon update can
                // compare the two lengths.
                int previousLength = searchQuery.length();
                searchQuery = s.toString();
                int currentLength = searchQuery.length();
                // Every edit restarts the delay, so typing quickly sends only the final text.
                search();
                updateStartIcon(previousLength, currentLength);
            }
        });
        // The IME search action goes through the same delay instead of sending at once.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        // For hardware Enter, only the key-down event starts a search, and returning true consumes
        // it.
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            if (event != null
                    && (keyCode == KeyEvent.KEYCODE_ENTER)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)
            ) {
                search();
                return true;
            }
            return false;
        });
    }

    /**
     * Equal lengths skip the drawable lookup, because only a length change can move the field
     * between empty and non-empty. Example: going from no text to "c" takes the length from 0 to 1
     * and shows the clear icon, and deleting it goes from 1 to 0 and shows the search icon. Other
     * length changes load the clear icon again.
     */
    private void updateStartIcon(int previousLength, int currentLength) {
        if (previousLength != currentLength) {
            Resources res = getResources();
            // A non-empty query shows the clear icon, an empty one the search icon
            Drawable icon = (currentLength > 0)
                    ? ResourcesCompat.getDrawable(
                    res,
                    R.drawable.crisp_sdk_textfield_starticon_clear,
                    null)
                    : ResourcesCompat.getDrawable(
                    res,
                    R.drawable.crisp_sdk_textfield_starticon_search_gif,
                    null);
            searchLayout.setStartIconDrawable(icon);
        }
    }

    /**
     * When this changes the text, the watcher above updates the icon and queues a search.
     */
    private void clearSearchField() {
        searchEditText.setText(EMPTY_SEARCH_QUERY);
    }

    /**
     * Cancels any pending task before scheduling a new one SEARCH_DELAY ms later. Example: edits
     * at 0, 50 and 120 ms lead to a single query at 220 ms, using the text at that moment. A task
     * that has already started running is not stopped by cancel.
     */
    private void search() {
        if (searchTimerTask != null) {
            searchTimerTask.cancel();
            searchTimerTask = null;
        }
        searchTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread and reads searchQuery at run time, not at scheduling
                // time.
                EventBus.getInstance().searchGIFs(searchQuery);
            }
        };
        searchTimer.schedule(searchTimerTask, SEARCH_DELAY);
    }

    /**
     * Only GIF results and GIF selection are acted on; every other bus event has an empty handler
     * here.
     */
    private final EventBus.EventsListener eventsListener = new EventBus.EventsListener() {

        @Override
        public void onError(Throwable error) {}

        @Override
        public void onConnect() {}

        @Override
        public void onDisconnect() {}

        @Override
        public void onPurgeRequest() {}

        @Override
        public void onSessionJoined(SessionJoinedEvent event) {}

        @Override
        public void onSettings(SettingsEvent data) {}

        @Override
        public void onSmileySelected(CrispSmiley smiley) {}

        @Override
        public void focusCompose() {}

        @Override
        public void focusIdentity(Settings.IdentifyMethod method) {}

        @Override
        public void focusMessage(ChatMessage message) {}

        @Override
        public void onMessageReceived(ChatMessage message) {}

        @Override
        public void onMessageUpdated(ChatMessage message) {}

        @Override
        public void onMessageDeleted(ChatMessage message) {}

        @Override
        public void scrollToLastMessage() {}

        @Override
        public void onSendMessage(ChatMessage message) {}

        @Override
        public void onSentMessageDelivered(ChatMessage message) {}

        @Override
        public void onSentMessageDeliveryFailed(ChatMessage message) {}

        @Override
        public void onSentMessagesRead(List<Long> fingerprints) {}

        @Override
        public void closeChannels() {}

        @Override
        public void openChannels(List<Channels.Channel> channels) {}

        @Override
        public void showHelpdesk() {}

        @Override
        public void onUploadURLGenerated(BucketUrlUploadGeneratedEvent event) {}

        @Override
        public void onHelpdeskArticleSuggested(
                HelpdeskArticleSuggestedEvent event
        ) {}

        @Override
        public void onHelpdeskArticlesSearched(
                HelpdeskArticleSearchedEvent event
        ) {}

        @Override
        public void openHelpdeskArticle(HelpdeskArticleSearchedEvent.Result result) {}

        @Override
        public void showGallery(FileContent uploadable) {}

        @Override
        public void closeGallery() {}

        @Override
        public void onGIFsListed(MediaAnimationListedEvent event) {
            List<AnimationContent> gifs = event.getResults();

            // Results that arrive while the fragment is not attached are dropped before any UI
            // work is posted.
            if (!FragmentUtils.isAttached(GifsFragment.this)) {
                return;
            }
            // Views and the adapter are touched only on the UI thread; the adapter can still
            // become null between posting and running, hence the check inside.
            ThreadUtils.runOnUIThread(() -> {
                if (adapter == null) {
                    return;
                }
                gifsLoaded = true;
                adapter.setGIFs(gifs);
                int length = gifs.size();
                // An empty list shows the no-results text and hides the grid; any results do the
                // opposite.
                emptyView.setVisibility((length > 0) ? View.GONE : View.VISIBLE);
                recyclerView.setVisibility((length > 0) ? View.VISIBLE : View.GONE);
            });
        }

        @Override
        public void onGifSelectFailed() {}

        @Override
        public void onGifSelected(AnimationContent gif) {
            // Clearing the field resets the icon and queues a new search through the text watcher.
            clearSearchField();
        }

        @Override
        public void openWebview(String url, String description) {}

        @Override
        public void closeWebview() {}

        @Override
        public void toggleMediaSelectionComponent(boolean isOpen) {}

        @Override
        public void toggleFeedbackComponent(boolean isOpen) {}
    };

    //endregion Methods

}
