package im.crisp.client.internal.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.android.material.transition.MaterialSharedAxis;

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
import im.crisp.client.internal.ui.adapter.helpdesk.HelpdeskArticleViewHolder;
import im.crisp.client.internal.ui.adapter.helpdesk.HelpdeskArticlesAdapter;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.FragmentUtils;
import im.crisp.client.internal.utils.TextViewUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.markdown.smiley.CrispSmiley;
import im.crisp.common.utils.KeyboardUtils;
import im.crisp.common.utils.ThreadUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Helpdesk search screen that debounces typing into combined suggest-and-search requests and shows
 * their results. It also survives recreation by keeping the last submitted query in saved state.
 */
public final class HelpdeskListFragment extends Fragment implements HelpdeskArticleViewHolder.OnArticleClickListener {

  /**
   * String constant that identifies the last search query in the bundle of the saved state.
   */
  private static final String STATE_SEARCH_QUERY = "im.crisp.client.internal.ui.fragment.STATE_SEARCH_QUERY";

  /**
   * The delay in milliseconds that passes until a suggestion or search is performed in the Helpdesk search.
   */
  private static final int SUGGEST_AND_SEARCH_DELAY = 200;

  /**
   * The latest search query that was performed.
   */
  @NonNull
  private String query = "";

  /**
   * A flag that indicates if the initial suggest and search still has to be performed when the fragment starts.
   */
  private boolean initSearch = true;

  /**
   * The RecyclerView that holds the list of articles available.
   */
  private RecyclerView recycler;

  /**
   * The TextView that displays the no articles found message.
   */
  private MaterialTextView noResults;

  /**
   * The adapter that handles the rendering of {@link #recycler}.
   */
  private HelpdeskArticlesAdapter adapter;

  /**
   * The ProgressBar that indicates an ongoing search request to the Helpdesk backend.
   */
  private CircularProgressIndicator progress;

  /**
   * Ghost text that momentarily suggests/autocompletes words while the user is typing a search query.
   */
  private MaterialTextView suggest;

  /**
   * The EditText where the user enters the search query for the Helpdesk.
   */
  private TextInputEditText searchEditText;

  /**
   * The view that holds the {@link #searchEditText}.
   */
  private TextInputLayout searchLayout;

  /**
   * The Timer that runs the TimerTask {@link #suggestAndSearchTimerTask}.
   */
  private final Timer suggestAndSearchTimer = new Timer();

  /**
   * The TimerTask that executes the suggest and search network requests to the Helpdesk backend.
   * It runs on the {@link #suggestAndSearchTimer} thread.
   */
  @Nullable
  private TimerTask suggestAndSearchTimerTask;

  /**
   * The listener that reacts to specific actions of the SDK on Helpdesk related requests.
   */
  @NonNull
  private final EventBus.EventsListener eventsListener = new EventBus.EventsListener() {
    @Override
    public void onSettings(@NonNull SettingsEvent event) {
      // Events arrive off the UI thread and may come after detach. The attachment check keeps
      // requireContext from throwing once the fragment is gone.
      if (FragmentUtils.isAttached(HelpdeskListFragment.this)) {
        final Context context = HelpdeskListFragment.this.requireContext();
        ThreadUtils.runOnUIThread(() -> updateUI(context));
      }
    }

    @Override
    public void onHelpdeskArticleSuggested(@NonNull HelpdeskArticleSuggestedEvent event) {
      // Only the best suggestion is used for the ghost text. The progress indicator is dismissed
      // here as well as in onHelpdeskArticlesSearched, so whichever answer comes first hides it.
      if (FragmentUtils.isAttached(HelpdeskListFragment.this)) {
        ThreadUtils.runOnUIThread(() -> {
          updateSuggest(event.getBestResult());
          dismissProgress();
        });
      }
    }

    @Override
    public void onHelpdeskArticlesSearched(@NonNull HelpdeskArticleSearchedEvent event) {
      if (FragmentUtils.isAttached(HelpdeskListFragment.this)) {
        final Context context = HelpdeskListFragment.this.requireContext();
        ThreadUtils.runOnUIThread(() -> {
          // An empty result list has two meanings. With an empty query the helpdesk has no content
          // to show; with a non-empty query the search found no match. Each case gets its own
          // message.
          final List<HelpdeskArticleSearchedEvent.Result> results = event.getResults();
          if (results.isEmpty()) {
            final String noResultsText = event.getQuery().isEmpty() ? Theme.Text.getHelpdeskUnpopulated(context) : Theme.Text.getHelpdeskEmpty(context);
            recycler.setVisibility(View.GONE);
            noResults.setText(noResultsText);
            noResults.setVisibility(View.VISIBLE);
          } else {
            noResults.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
            // The recycler is only refilled when there are results. On an empty response the
            // previous articles stay in the adapter but are hidden.
            adapter.updateArticles(results);
          }
          dismissProgress();
        });
      }
    }

    // The remaining events are not handled by this fragment.

    @Override
    public void closeChannels() {}

    @Override
    public void closeGallery() {}

    @Override
    public void closeWebview() {}

    @Override
    public void focusCompose() {}

    @Override
    public void focusIdentity(Settings.IdentifyMethod method) {}

    @Override
    public void focusMessage(ChatMessage message) {}

    @Override
    public void onConnect() {}

    @Override
    public void onDisconnect() {}

    @Override
    public void onError(Throwable e) {}

    @Override
    public void onGIFsListed(MediaAnimationListedEvent event) {}

    @Override
    public void onGifSelectFailed() {}

    @Override
    public void onGifSelected(AnimationContent content) {}

    @Override
    public void onMessageDeleted(ChatMessage message) {}

    @Override
    public void onMessageReceived(ChatMessage message) {}

    @Override
    public void onMessageUpdated(ChatMessage message) {}

    @Override
    public void onPurgeRequest() {}

    @Override
    public void onSendMessage(ChatMessage message) {}

    @Override
    public void onSentMessageDelivered(ChatMessage message) {}

    @Override
    public void onSentMessageDeliveryFailed(ChatMessage message) {}

    @Override
    public void onSentMessagesRead(List<Long> messageIds) {}

    @Override
    public void onSessionJoined(SessionJoinedEvent event) {}

    @Override
    public void onSmileySelected(CrispSmiley smiley) {}

    @Override
    public void onUploadURLGenerated(BucketUrlUploadGeneratedEvent event) {}

    @Override
    public void openChannels(List<Channels.Channel> channels) {}

    @Override
    public void openHelpdeskArticle(HelpdeskArticleSearchedEvent.Result result) {}

    @Override
    public void openWebview(String url, String title) {}

    @Override
    public void scrollToLastMessage() {}

    @Override
    public void showGallery(FileContent content) {}

    @Override
    public void showHelpdesk() {}

    @Override
    public void toggleFeedbackComponent(boolean visible) {}

    @Override
    public void toggleMediaSelectionComponent(boolean visible) {}
  };

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The adapter is created on attach, before onCreateView, so the recycler can bind it right
    // away. It survives view recreation as long as the fragment stays attached.
    adapter = new HelpdeskArticlesAdapter(this);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setExitTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
    setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // All view fields are assigned here, before updateUI and bindUIListeners, because both
    // dereference them.
    final View view = inflater.inflate(R.layout.crisp_sdk_fragment_helpdesk_list, container, false);

    recycler = view.findViewById(R.id.crisp_sdk_helpdesk_results);
    recycler.setAdapter(adapter);
    noResults = view.findViewById(R.id.crisp_sdk_helpdesk_noresults);
    progress = view.findViewById(R.id.crisp_sdk_helpdesk_search_progress);
    suggest = view.findViewById(R.id.crisp_sdk_helpdesk_search_suggest);
    searchLayout = view.findViewById(R.id.crisp_sdk_helpdesk_search_layout);
    searchEditText = view.findViewById(R.id.crisp_sdk_helpdesk_search_edittext);

    updateUI(requireContext());
    bindUIListeners();

    // Only the query field is restored, not the EditText. onStart then sees a mismatch with the
    // field's text and re-runs the search, which also writes the restored query back into the
    // EditText.
    if (savedInstanceState != null) {
      final String query = savedInstanceState.getString(STATE_SEARCH_QUERY);
      // Bundle.getString returns null for a missing key, even though the field is @NonNull. It is
      // kept only when the key was saved by onSaveInstanceState.
      this.query = query;
    }

    return view;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(STATE_SEARCH_QUERY, query);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The listener is registered only between onStart and onStop, so results that arrive while the
    // fragment is stopped are dropped. The text-versus-query check below re-runs the search on
    // return.
    EventBus.getInstance().addListener(eventsListener);
    final Editable editableText = searchEditText.getText();
    final String editableString = editableText != null ? editableText.toString() : "";
    // On the first start the query and the field's text are both empty, so initSearch forces one
    // initial search with "" to fill the list.
    if (!query.equals(editableString) || initSearch) {
      // Automatically perform a query based on user interface state
      suggestAndSearch(query, false);
      initSearch = false;
    }
  }

  @Override
  public void onStop() {
    EventBus.getInstance().removeListener(eventsListener);
    super.onStop();
  }

  /**
   * Updates the user interface based on the {@link Theme}.
   *
   * @param context The Context used to load the resources necessary to update the UI.
   */
  private void updateUI(@NonNull Context context) {
    // Get current theme
    final Theme.Color color = Theme.Color.getThemeColor();
    final int regular = color.getRegular(context);
    final int shade100 = color.getShade100(context);

    // Update UI props
    progress.setIndicatorColor(regular);
    // The track uses the same theme color at 20% opacity so it reads as a faint ring behind the
    // indicator.
    progress.setTrackColor(ColorUtils.addAlpha(regular, 0.2f));
    searchEditText.setHighlightColor(shade100);
    TextViewUtils.setHandlesColor(searchEditText, regular);
    TextViewUtils.setCursorColor(searchLayout, regular);

    // Update text
    searchEditText.setHint(Theme.Text.getHelpdeskHint(context));
  }

  /**
   * Changes the user interface to give feedback on an ongoing query.
   */
  private void showProgress() {
    // The progress indicator shares the start-icon slot of the search layout, so the two are
    // toggled together. showProgress and dismissProgress must stay symmetric.
    searchLayout.setStartIconVisible(false);
    progress.setVisibility(View.VISIBLE);
  }

  /**
   * Changes the user interface to indicate that no search query is being performed.
   */
  private void dismissProgress() {
    progress.setVisibility(View.GONE);
    searchLayout.setStartIconVisible(true);
  }

  /**
   * Updates the appearance of the suggest text to reflect the current search query and what should be its remainder text.
   */
  private void updateSuggest(@Nullable String suggestion) {
    // A null suggestion counts as length 0 and is treated as having no suggestion.
    final int suggestionLen = suggestion != null ? suggestion.length() : 0;
    final Editable editableText = searchEditText.getText();
    final String editableString = editableText != null ? editableText.toString() : "";
    final int editableLen = editableString.length();
    // Suggestions shorter than two characters are hidden rather than shown as ghost text.
    if (suggestionLen < 2) {
      // Updates the visual suggestion to an empty state
      suggest.setHint("");
      suggest.setVisibility(View.GONE);
    } else {
      // Updates the visual suggestion of what we think the user is writing
      final String suggestText = suggestionLen > editableLen ? editableString + suggestion.substring(editableLen) : editableString;
      suggest.setHint(suggestText);
      suggest.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Binds listeners and transformation logic to the interface.
   */
  private void bindUIListeners() {
    // Update search query based on keyboard input (Software and Hardware)
    searchEditText.addTextChangedListener(new TextWatcher() {
      private String textBefore;
      private String textAfter;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        textBefore = s.toString();
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        textAfter = s.toString();
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Requests are skipped when the edit did not change the text, or when the text already
        // equals the last submitted query. That second case covers programmatic setText from
        // suggestAndSearch.
        if (!textAfter.equals(textBefore) && !textAfter.equals(query)) {
          // The search should be done only when the EditText text has changed.
          suggestAndSearch(s.toString());
        }
      }
    });
    // Update search query based on trigger action from IMEs
    searchEditText.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        // User requested the search in the IME, the search is performed
        final Editable editableText = searchEditText.getText();
        // An explicit IME search still goes through the debounced path. A repeated request for the
        // same text simply reschedules it.
        suggestAndSearch(editableText != null ? editableText.toString() : "");
        return true;
      }
      return false;
    });
    // Update search query based on hardware keyboard Enter key (Hardware)
    searchEditText.setOnKeyListener((v, keyCode, event) -> {
      // The listener returns false, so the Enter key still reaches the EditText after the search
      // is triggered.
      if (KeyboardUtils.isHardwareKeyboard(v) && event != null && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
        final Editable editableText = searchEditText.getText();
        suggestAndSearch(editableText != null ? editableText.toString() : "");
      }
      return false;
    });
  }

  @Override
  public void onArticleClick(@NonNull HelpdeskArticleSearchedEvent.Result article) {
    final Fragment parent = getParentFragment();
    // Opening an article is delegated to the parent. It does nothing if this fragment is not
    // hosted inside HelpdeskFragment.
    if (parent instanceof HelpdeskFragment) {
      ((HelpdeskFragment) parent).pushArticle(article);
    }
  }

  /**
   * Get suggestions and search for a query in the Helpdesk backend.
   * The network request is delayed to avoid unnecessary requests to the network.
   *
   * @param query The query to suggest and search.
   */
  private void suggestAndSearch(@NonNull String query) {
    suggestAndSearch(query, true);
  }

  /**
   * Get suggestions and search for a query in the Helpdesk backend.
   * The network request is delayed to avoid unnecessary requests to the network.
   *
   * @param query          The query to suggest and search.
   * @param updateEditText If false, the {@link #searchEditText} is set to the new query.
   */
  private void suggestAndSearch(@NonNull String query, boolean updateEditText) {
    // Each call replaces the pending task, so only the last query within the 200 ms window is
    // sent. Typing "abc" quickly sends one request for "abc".
    if (suggestAndSearchTimerTask != null) {
      // There's already a scheduled suggestion and search to be performed.
      // Cancel it and programs a new one.
      suggestAndSearchTimerTask.cancel();
      suggestAndSearchTimerTask = null;
    }
    suggestAndSearchTimerTask = new TimerTask() {
      @Override
      public void run() {
        // Show progress on the UI thread, then send the network request
        ThreadUtils.runOnUIThread(HelpdeskListFragment.this::showProgress);
        HelpdeskListFragment.this.updateQuery(query);
        EventBus.getInstance().suggestAndSearchHelpdesk(query);
      }
    };
    // The single Timer thread runs tasks sequentially. A cancelled task that has not started yet
    // will not run.
    suggestAndSearchTimer.schedule(suggestAndSearchTimerTask, SUGGEST_AND_SEARCH_DELAY);
    // Update UI text
    if (!updateEditText) {
      // Update EditText text if user didn't do it
      searchEditText.setText(query);
    }
    // The suggestion text is refreshed immediately with the query itself. It only becomes visible
    // here if the query is at least two characters long.
    updateSuggest(query);
  }

  private void updateQuery(String query) {
    this.query = query;
  }
}
