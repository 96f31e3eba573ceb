/*
 * Shows the conversation inbox for one website: a paged list fed by CrispStore callbacks and by
 * live EventBus events, topped by a status banner, a search input that slides away on scroll, an
 * assigned-operator filter button and a create-conversation button. When a website is selected,
 * the fragment asks the store for the assigned filter, the conversation filter, the operators and,
 * with the message search plugin, the saved search query. Each filter or search reply lowers a
 * shared counter, and the list is reloaded once the counter reaches zero. Later pages are
 * requested as the user nears the end of the list. Filter and search state is saved across
 * recreation, and the fragment listens for events only between onStart and onStop.
 */
package im.crisp.app.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.database.CrispPreferences;
import im.crisp.app.network.bus.conversation.ConversationAddedEvent;
import im.crisp.app.network.bus.conversation.ConversationRemovedEvent;
import im.crisp.app.network.bus.conversation.ConversationUpdatedEvent;
import im.crisp.app.network.bus.operator.OperatorAddedEvent;
import im.crisp.app.network.bus.operator.OperatorUpdatedEvent;
import im.crisp.app.network.bus.socket.SocketConnectedEvent;
import im.crisp.app.network.bus.socket.SocketDisconnectedEvent;
import im.crisp.app.network.rest.CrispHttpClient;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData;
import im.crisp.app.network.serial.data.CrispAPIScheduleData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;
import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;
import im.crisp.app.network.serial.reason.CrispAPIConversationsReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorsReason;
import im.crisp.app.network.serial.reason.CrispAPIReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileReason;
import im.crisp.app.network.socket.CrispSocket;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.activities.AvailabilityActivity;
import im.crisp.app.ui.activities.ConversationActivity;
import im.crisp.app.ui.activities.FilterActivity;
import im.crisp.app.ui.activities.LifecycleActivity;
import im.crisp.app.ui.activities.MainActivity;
import im.crisp.app.ui.adapter.assigned.OnlineOperatorsAdapter;
import im.crisp.app.ui.adapter.conversation.ConversationTouchHelper;
import im.crisp.app.ui.adapter.conversation.ConversationsAdapter;
import im.crisp.app.ui.fragments.dialog.AssignedFilterDialogFragment;
import im.crisp.app.ui.fragments.dialog.ConversationCreateDialogFragment;
import im.crisp.app.ui.views.NonInteractiveCardView;
import im.crisp.app.ui.views.SearchInput;
import im.crisp.client.internal.utils.Permission;
import im.crisp.app.utils.SnackbarUtils;
import im.crisp.app.utils.glide.AssignedAvatarTarget;
import im.crisp.app.utils.glide.GlideApp;
import im.crisp.client.internal.utils.BundleUtils;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The store listener interfaces let CrispStore send conversations, operators, filters and the
 * search query back here; the other interfaces receive row clicks, search input changes, results
 * from the create dialog and permission results.
 */
public class InboxFragment extends MainFragment
        implements CrispStore.ConversationsListener,
        CrispStore.OperatorsListener,
        ConversationsAdapter.OnItemClickListener,
        CrispStore.AssignedFilterListener,
        CrispStore.SelectedFilterListener,
        SearchInput.SearchListener,
        CrispStore.SearchQueryListener,
        ConversationCreateDialogFragment.ConversationCreateListener,
        Permission.PermissionListener {

    /**
     * Passed to Permission.requestPermissions and checked again in onRequestPermissionResult, so
     * only the notification request updates the banner.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 58383;

    /**
     * Static pixel sizes shared by every instance; onCreateView converts them from dp while any of
     * them is still zero. The banner height is 44dp.
     */
    private static int BANNER_HEIGHT = 0;

    /**
     * 76dp, the height of the search input; it is also the farthest the input's top margin can
     * move up, so the margin stays between minus this value and 0.
     */
    private static int SEARCH_INPUT_HEIGHT = 0;

    /**
     * End offset of the pull-to-refresh spinner; 140dp at first, then set by updateBannerUI to
     * 185dp or 141dp depending on whether the banner shows.
     */
    private static int REFRESH_END_TARGET = 0;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; a key must match in
     * both places or that state is lost after recreation.
     */
    private static final String STATE_WEBSITE_ID = "im.crisp.app.ui.fragments.InboxFragment.STATE_WEBSITE_ID";

    private static final String STATE_PLUGINS = "im.crisp.app.ui.fragments.InboxFragment.STATE_PLUGINS";

    private static final String STATE_COMMON_FILTER = "im.crisp.app.ui.fragments.InboxFragment.STATE_COMMON_FILTER";

    private static final String STATE_OTHER_FILTER = "im.crisp.app.ui.fragments.InboxFragment.STATE_OTHER_FILTER";

    private static final String STATE_SELECTING_FILTER = "im.crisp.app.ui.fragments.InboxFragment.STATE_SELECTING_FILTER";

    private static final String STATE_UNASSIGNED_FILTER = "im.crisp.app.ui.fragments.InboxFragment.STATE_UNASSIGNED_FILTER";

    private static final String STATE_ASSIGNED_OPERATOR_FILTER = "im.crisp.app.ui.fragments.InboxFragment.STATE_ASSIGNED_OPERATOR_FILTER";

    private static final String STATE_SEARCH_QUERY = "im.crisp.app.ui.fragments.InboxFragment.STATE_SEARCH_QUERY";

    private CircularProgressIndicator progressView;

    private LinearLayoutCompat conversationsNone;

    private SwipeRefreshLayout conversationsRefresh;

    private RecyclerView conversationsRecycler;

    private ConversationsAdapter conversationsAdapter;

    private LinearLayoutCompat banner;

    private MaterialTextView bannerTitle;

    private AppCompatImageView bannerIcon;

    private CircularProgressIndicator bannerProgress;

    private SearchInput searchInput;

    /**
     * True while the search input is being edited; it stops onScroll from moving the input and
     * makes resetScroll keep the input fully shown.
     */
    private boolean searchEditing;

    // Search input scroll listener used before API 23
    private RecyclerView.OnScrollListener searchScrollListener;

    private NonInteractiveCardView filterAssignedButton;

    private FrameLayout filterAssigned;

    private LinearLayoutCompat filterAssignedSelected;

    private AppCompatImageView filterAssignedSelectedAvailability;

    private MaterialTextView filterAssignedSelectedText;

    private RecyclerView filterAssignedAll;

    private MaterialCardView createButton;

    private RequestManager glideManager;

    /**
     * Glide target for the selected operator's avatar and its shimmer; it is cleared before each
     * new load so an older request cannot draw over it.
     */
    private AssignedAvatarTarget filterAssignedSelectedLoader;

    /**
     * Stays null until the session callback in getSession runs; initOperatorsAdapter waits for it
     * before binding operators.
     */
    private OnlineOperatorsAdapter onlineOperatorsAdapter;

    /**
     * The signed-in session, used to label the filter as "assigned to me" and passed to the
     * conversation filter check for live events.
     */
    private CrispAPILoginData session;

    /**
     * Last schedule passed to updateSchedule; while it is null, the banner shows only the
     * notification prompt or the disconnected state.
     */
    private CrispAPIScheduleData schedule;

    private String websiteID;

    /**
     * Plugins of the current website; MESSAGE_SEARCH and ROUTING are checked before searching,
     * choosing filters or reloading.
     */
    private ArrayList<CrispAPIPluginSubscriptionData.Plugin> plugins = new ArrayList<>(0);

    /**
     * The onFilterSelected overloads keep this and otherFilter exclusive: setting one nulls the
     * other. onStart and pull to refresh reload only when one of them is set.
     */
    private CrispAPICommonFilterData.Filter commonFilter;

    private CrispAPIOtherFilterData otherFilter;

    /**
     * True while FilterActivity is open, so the onStart that runs on return skips its reload and
     * leaves it to the result callback.
     */
    private boolean selectingFilter;

    /**
     * Exclusive with assignedOperatorFilter in every setter shown; both need the ROUTING plugin,
     * or reloadConversations sends no request.
     */
    private boolean unassignedFilter;

    private CrispAPIOperatorData assignedOperatorFilter;

    private String searchQuery;

    /**
     * Store replies still awaited after onWebsiteSelected, and the reload waits until it drops to
     * zero or below. With message search it starts at 3: the assigned filter reply brings it to 2,
     * the conversation filter to 1, the search query to 0, and the list reloads. Later replies
     * push it negative, so each one reloads right away.
     */
    private int apiResponsesBeforeConversationsReload = 0;

    /**
     * Blocks duplicate next-page requests from the scroll listener; cleared by reloads, errors and
     * next pages that come from the server.
     */
    private boolean isLoadingMore;

    /**
     * Set only from server results, so a local result cannot stop paging early.
     */
    private boolean allConversationsLoaded;

    /**
     * True from a banner tap until a socket event arrives; while it is true the banner shows the
     * reconnecting text and a spinner instead of an icon.
     */
    private boolean reconnecting;

    /**
     * Launcher for FilterActivity, registered in a field initializer because the Activity Result
     * API requires registration before the fragment is created.
     */
    ActivityResultLauncher<Serializable[]> filterIntent = registerForActivityResult(new FilterActivity.ChooseFilter(),
            result -> {
                // A message-based filter needs the MESSAGE_SEARCH plugin; without it the plans
                // dialog opens and the filter is not applied.
                if (result instanceof CrispAPIOtherFilterData) {
                    if (plugins.contains(CrispAPIPluginSubscriptionData.Plugin.MESSAGE_SEARCH)) {
                        CrispStore.getInstance().selectFilter(websiteID,
                                (CrispAPIOtherFilterData) result, this);
                    } else {
                        showPlansDialog();
                    }
                } else if (result instanceof CrispAPICommonFilterData) {
                    // The store records the choice and calls onFilterSelected(Filter), which swaps
                    // the filters and reloads.
                    CrispStore.getInstance().selectFilter(websiteID,
                            ((CrispAPICommonFilterData) result).getFilter(), this);
                } else {
                    // Any other result, such as a cancelled chooser, still reloads, because
                    // onStart skipped its reload while selectingFilter was true.
                    reloadConversations();
                }
                // Cleared after the result is handled so the next onStart may reload again.
                selectingFilter = false;
            });

    private final View.OnClickListener reconnectSocketListener = v -> {
        // A tap does nothing offline or while a reconnect is already running, so repeated taps
        // cannot stack connect calls.
        if (CrispHttpClient.isConnected(v.getContext()) && !reconnecting) {
            // Set before updateBannerUI so the banner switches at once to the reconnecting text;
            // the socket connected or disconnected event clears it.
            reconnecting = true;
            updateBannerUI();
            CrispSocket socket = CrispSocket.getInstance();
            if (socket != null) {
                socket.connect();
            }
        }
    };

    private final View.OnClickListener updateAvailabilityListener = v ->
            startActivity(new Intent(v.getContext(), AvailabilityActivity.class));

    private final View.OnClickListener askForNotificationsListener = v -> {
        // The permission helper needs a LifecycleActivity to register any dialog it returns; other
        // hosts ignore the tap.
        FragmentActivity activity = getActivity();
        if (activity instanceof LifecycleActivity) {
            Resources resources = getResources();
            AlertDialog dialog = Permission.getInstance()
                    .requestPermissions(activity, NOTIFICATION_PERMISSION_REQUEST_CODE,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            resources.getString(R.string.notifications_permission_title),
                            resources.getString(R.string.notifications_permission_why),
                            InboxFragment.this);
            // A returned dialog is passed to the activity through onAlertDialogShown, so the
            // activity tracks it like the other alert dialogs.
            if (dialog != null) {
                ((LifecycleActivity) activity).onAlertDialogShown(dialog);
            }
        }
    };

    public InboxFragment() {
        super(R.layout.fragment_inbox);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide requests made through this manager follow the fragment's lifecycle.
        glideManager = GlideApp.with(this);
        // Requested early so the operators adapter usually exists before the operators list
        // arrives.
        getSession();
        if (savedInstanceState != null) {
            websiteID = savedInstanceState.getString(STATE_WEBSITE_ID);
            // Restores the fields saved in onSaveInstanceState, so an inbox recreated after a
            // rotation or process death keeps its website, plugins, filters and query.
            plugins = BundleUtils.getParcelableArrayList(savedInstanceState, STATE_PLUGINS,
                    CrispAPIPluginSubscriptionData.Plugin.class);
            commonFilter = BundleUtils.getSerializable(savedInstanceState, STATE_COMMON_FILTER,
                    CrispAPICommonFilterData.Filter.class);
            otherFilter = BundleUtils.getSerializable(savedInstanceState, STATE_OTHER_FILTER,
                    CrispAPIOtherFilterData.class);
            // Restoring this flag keeps onStart from reloading while a filter chooser started
            // before recreation is still open.
            selectingFilter = savedInstanceState.getBoolean(STATE_SELECTING_FILTER);
            unassignedFilter = savedInstanceState.getBoolean(STATE_UNASSIGNED_FILTER);
            assignedOperatorFilter = BundleUtils.getSerializable(savedInstanceState, STATE_ASSIGNED_OPERATOR_FILTER,
                    CrispAPIOperatorData.class);
            searchQuery = savedInstanceState.getString(STATE_SEARCH_QUERY, null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        Context context = layout.getContext();
        // Computed once per process; each value is zero only until the first view is created.
        if (BANNER_HEIGHT == 0 || SEARCH_INPUT_HEIGHT == 0 || REFRESH_END_TARGET == 0) {
            BANNER_HEIGHT = EnvironmentUtils.dpToPx(context, 44);
            SEARCH_INPUT_HEIGHT = EnvironmentUtils.dpToPx(context, 76);
            REFRESH_END_TARGET = EnvironmentUtils.dpToPx(context, 140);
        }
        progressView = layout.findViewById(R.id.progress);
        conversationsNone = layout.findViewById(R.id.conversations_none);
        conversationsRefresh = layout.findViewById(R.id.conversations_refresh);
        conversationsRefresh.setColorSchemeResources(R.color.primary_blue_1);
        // The first argument, false, keeps the spinner from scaling; the offset places it below
        // the search input.
        conversationsRefresh.setProgressViewEndTarget(false, REFRESH_END_TARGET);
        conversationsRecycler = layout.findViewById(R.id.conversations_recycler);
        conversationsAdapter = new ConversationsAdapter(glideManager, this);
        // Keeps the list pinned to the top when new or moved conversations land at position 0
        // while the user is viewing the top; without it the new first row would appear above the
        // visible area.
        conversationsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                LinearLayoutManager manager = (LinearLayoutManager) conversationsRecycler
                        .getLayoutManager();
                if (manager != null && manager.findFirstVisibleItemPosition() == 0
                        && (fromPosition == 0 || toPosition == 0)) {
                    // A jump without animation, so a reordered first row shows at once.
                    conversationsRecycler.scrollToPosition(0);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                LinearLayoutManager manager = (LinearLayoutManager) conversationsRecycler
                        .getLayoutManager();
                if (manager != null && manager.findFirstVisibleItemPosition() == 0
                        && positionStart == 0) {
                    // A smooth scroll, so a newly inserted row at the top slides into view.
                    conversationsRecycler.smoothScrollToPosition(0);
                }
            }
        });
        conversationsRecycler.setAdapter(conversationsAdapter);
        FragmentActivity activity = getActivity();
        // The swipe helper gets the activity only when it is a LifecycleActivity, and null
        // otherwise.
        new ConversationTouchHelper(conversationsRecycler,
                (activity instanceof LifecycleActivity) ? (LifecycleActivity) activity : null)
                .attachToRecyclerView(conversationsRecycler);
        banner = layout.findViewById(R.id.banner);
        bannerTitle = layout.findViewById(R.id.banner_title);
        bannerIcon = layout.findViewById(R.id.banner_icon);
        bannerProgress = layout.findViewById(R.id.banner_progress);
        searchInput = layout.findViewById(R.id.searchinput);
        filterAssignedButton = layout.findViewById(R.id.filter_assigned_button);
        filterAssigned = layout.findViewById(R.id.filter_assigned);
        filterAssignedSelected = layout.findViewById(R.id.filter_assigned_selected);
        ShimmerFrameLayout loader = layout.findViewById(
                R.id.filter_assigned_selected_shimmer);
        AppCompatImageView avatar = layout.findViewById(R.id.filter_assigned_selected_avatar);
        filterAssignedSelectedLoader = new AssignedAvatarTarget(
                avatar, loader, glideManager);
        filterAssignedSelectedAvailability = layout.findViewById(R.id.filter_assigned_selected_availability);
        filterAssignedSelectedText = layout.findViewById(R.id.filter_assigned_selected_text);
        filterAssignedAll = layout.findViewById(R.id.filter_assigned_all);
        // Overlap decorator, so the online operators in the filter button stack on top of each
        // other.
        filterAssignedAll.addItemDecoration(new OnlineOperatorsAdapter.OverlapItemDecorator());
        createButton = layout.findViewById(R.id.create_button);
        createButton.setBackgroundResource(R.drawable.inbox_conversation_create_ripple);
        // Runs after every view above is found, because the listeners read those fields.
        bindUIListeners();
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The menu provider belongs to the activity. onPrepareMenu shows the filter item only
        // while this fragment is visible, and onHiddenChanged invalidates the menu so that check
        // runs again.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.menu_main_toolbar, menu);
            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
                menu.findItem(R.id.filter).setVisible(
                        isVisible() // Hide when this fragment is not visible
                );
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.filter) {
                    // The chooser gets the website and the current common filter; selectingFilter
                    // is set so the onStart on return does not reload before the result is
                    // handled.
                    filterIntent.launch(new Serializable[]{websiteID, commonFilter});
                    selectingFilter = true;
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        requireActivity().invalidateMenu();
    }

    @Override
    public void onStart() {
        // Reset because socket events are missed while stopped; a stale true would keep the
        // reconnecting banner.
        reconnecting = false;
        super.onStart();
        // Registered only while started, matching the unregister call in onStop, so the @Subscribe
        // handlers never run for a stopped fragment.
        EventBus.getDefault().register(this);
        // Refreshes the list on return to the inbox, but only once a website and a filter are
        // known and no filter chooser result is still pending.
        if (websiteID != null && (otherFilter != null || commonFilter != null) && !selectingFilter) {
            reloadConversations();
        }
        // Added here and removed in onStop, so the search input reacts to scrolling only while
        // started.
        addOnScrollListener();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Each value is stored under the key that onCreate reads back.
        outState.putString(STATE_WEBSITE_ID, websiteID);
        outState.putParcelableArrayList(STATE_PLUGINS, plugins);
        outState.putSerializable(STATE_COMMON_FILTER, commonFilter);
        outState.putSerializable(STATE_OTHER_FILTER, otherFilter);
        outState.putBoolean(STATE_SELECTING_FILTER, selectingFilter);
        outState.putBoolean(STATE_UNASSIGNED_FILTER, unassignedFilter);
        outState.putSerializable(STATE_ASSIGNED_OPERATOR_FILTER, assignedOperatorFilter);
        outState.putString(STATE_SEARCH_QUERY, searchQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Removed before super.onStop, mirroring onStart, which adds it after super.onStart.
        removeOnScrollListener();
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        // Reload the displayed dialog, if any
        super.onConfigurationChanged(config);
        FragmentManager fm = getParentFragmentManager();
        // Same tag used by bindAssignedFilterButton when showing the dialog, so that dialog is
        // found here.
        Fragment dialogFragment = fm.findFragmentByTag("im.crisp.app.ui.activities.MainActivity.DIALOG");
        if (dialogFragment != null) {
            // Detaching and attaching again rebuilds the dialog's view with the new configuration;
            // commitNow applies this immediately, and state loss is allowed so it works even after
            // state has been saved.
            fm.beginTransaction().detach(dialogFragment).commitNowAllowingStateLoss();
            fm.beginTransaction().attach(dialogFragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * Chooses one banner in priority order: an unanswered notification prompt, then a disconnected
     * socket, then the stealth or offline schedule. If none applies, the banner is hidden. For
     * example, on API 33 before the prompt is answered, the notification banner shows even while
     * the socket is down.
     */
    private void updateBannerUI() {
        Resources resources = getResources();
        int apiLevel = Build.VERSION.SDK_INT;
        CrispPreferences preferences = CrispPreferences.getInstance();
        boolean visible;
        String bannerText = null;
        int bannerBackground = 0;
        View.OnClickListener clickListener = null;
        Drawable bannerDrawable = null;
        if (!preferences.isNotificationPermissionAsked(apiLevel)) {
            if (apiLevel >= 33) {
                // 33 is the first version to have POST_NOTIFICATIONS permission
                visible = true;
                bannerText = resources.getString(R.string.inbox_banner_notifications);
                bannerBackground = R.drawable.inbox_banner_background_notifications;
                bannerDrawable = ResourcesCompat.getDrawable(resources,
                        R.drawable.status_notifications, null);
                clickListener = askForNotificationsListener;
            } else {
                // Never ask for the notifications
                visible = false;
                // Below API 33 there is nothing to ask, so the prompt is marked as asked and later
                // calls fall through to the socket check.
                preferences.setNotificationPermissionAsked(apiLevel);
            }
        } else if (!CrispSocket.isSocketConnected()) {
            visible = true;
            bannerBackground = R.drawable.inbox_banner_background_disconnected;
            // The reconnecting state sets no drawable, so the spinner appears in place of an icon
            // further down.
            if (reconnecting) {
                bannerText = resources.getString(R.string.inbox_banner_reconnecting);
            } else {
                bannerText = resources.getString(R.string.inbox_banner_disconnected);
                bannerDrawable = ResourcesCompat.getDrawable(resources,
                        R.drawable.status_disconnected, null);
            }
            // The reconnect listener is used in both disconnected states; it ignores taps while
            // reconnecting is true.
            clickListener = reconnectSocketListener;
        } else if (schedule != null) {
            if (schedule.isStealth()) {
                visible = true;
                bannerText = resources.getString(R.string.inbox_banner_stealth);
                bannerBackground = R.drawable.inbox_banner_background_stealth;
                bannerDrawable = ResourcesCompat.getDrawable(resources,
                        R.drawable.status_invisible, null);
                clickListener = updateAvailabilityListener;
            } else if (schedule.isOnline()) {
                // An online schedule needs no banner.
                visible = false;
            } else {
                visible = true;
                bannerText = resources.getString(R.string.inbox_banner_offline);
                bannerBackground = R.drawable.inbox_banner_background_offline;
                bannerDrawable = ResourcesCompat.getDrawable(resources,
                        R.drawable.status_offline, null);
                clickListener = updateAvailabilityListener;
            }
        } else {
            // Default to no banner in case schedule is not set yet
            visible = false;
        }
        Context context = getContext();
        if (visible) {
            bannerTitle.setText(bannerText);
            bannerIcon.setImageDrawable(bannerDrawable);
            // The icon shows when a drawable is set, and the progress spinner shows otherwise.
            bannerIcon.setVisibility((bannerDrawable != null) ? View.VISIBLE : View.GONE);
            bannerProgress.setVisibility((bannerDrawable != null) ? View.GONE : View.VISIBLE);
            banner.setBackgroundResource(bannerBackground);
            banner.setOnClickListener(clickListener);
            banner.setVisibility(View.VISIBLE);
            // Moves the refresh spinner below both the banner and the search input.
            REFRESH_END_TARGET = EnvironmentUtils.dpToPx(context, 185); // 44 + 76 + 65
        } else {
            banner.setVisibility(View.GONE);
            REFRESH_END_TARGET = EnvironmentUtils.dpToPx(context, 141); // 76 + 65
        }
        // Applies the new spinner offset chosen just above.
        conversationsRefresh.setProgressViewEndTarget(false, REFRESH_END_TARGET);
        // The list's top padding equals the height of the overlays above it. For example, at 3x
        // density, with the banner: 132 + 228 = 360px; without it: 228px.
        int searchBarPadding = visible ? (BANNER_HEIGHT + SEARCH_INPUT_HEIGHT) : SEARCH_INPUT_HEIGHT;
        conversationsRecycler.setPadding(0, searchBarPadding, 0, 0);
        // The layout above the list has changed, so the search input snaps to the position that
        // matches the list's scroll, without animation.
        resetScroll(false);
    }

    /**
     * firstPage marks a result that comes from the server or from live events; only then may an
     * empty list show the empty state. A local empty result leaves the progress indicator up and
     * waits for the server.
     */
    private void updateUIVisibility(boolean firstPage) {
        boolean conversationsEmpty = conversationsAdapter.getItemCount() <= 0;
        // Views are not changed unless the fragment is started.
        if (!isStarted()) {
            return;
        }
        // Stops any pull-to-refresh spinner once a result arrives.
        if (conversationsRefresh.isRefreshing()) {
            conversationsRefresh.setRefreshing(false);
        }
        // The progress indicator stays up only when the list is empty and the result is not a
        // first page.
        if (!conversationsEmpty || firstPage) {
            progressView.setVisibility(View.GONE);
        }
        if (conversationsEmpty && firstPage) {
            conversationsRefresh.setVisibility(View.GONE);
            conversationsNone.setVisibility(View.VISIBLE);
        } else {
            conversationsNone.setVisibility(View.GONE);
            conversationsRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three states: the selected operator's avatar, availability dot and label; the "unassigned"
     * label; or the stacked online operators. The whole button hides when there are no operators
     * to show.
     */
    private void updateAssignedButton() {
        if (assignedOperatorFilter != null) {
            // Load selected assigned operator filter button
            glideManager.clear(filterAssignedSelectedLoader);
            filterAssignedSelectedLoader.loadPlaceholder();
            glideManager.load(ImageUtils.urlFor(ImageUtils.Type.OPERATOR, assignedOperatorFilter.getUserId(),
                            assignedOperatorFilter.getAvatar(), AssignedAvatarTarget.RESOURCE_SIZE))
                    .circleCrop()
                    .into(filterAssignedSelectedLoader);
            filterAssignedSelectedAvailability.setVisibility(
                    assignedOperatorFilter.isOnline() ? View.VISIBLE : View.GONE);
            // A missing session shows the operator label with the nickname, not the "assigned to
            // me" text.
            boolean assignedToMe = session != null &&
                    assignedOperatorFilter.getUserId().equals(session.getUserId());
            filterAssignedSelectedText.setText(
                    assignedToMe ? getResources().getText(R.string.filter_assigned_assigned_to_me) :
                            String.format(getResources().getText(R.string.filter_assigned_assigned_to_operator).toString(),
                                    assignedOperatorFilter.getNickname()));
            filterAssignedAll.setVisibility(View.GONE);
            filterAssignedSelected.setVisibility(View.VISIBLE);
            filterAssigned.setVisibility(View.VISIBLE);
        } else if (unassignedFilter) {
            // Load unassigned filter button
            glideManager.clear(filterAssignedSelectedLoader);
            filterAssignedSelectedLoader.loadUnassigned();
            filterAssignedSelectedAvailability.setVisibility(View.GONE);
            filterAssignedSelectedText.setText(getResources().getText(
                    R.string.filter_assigned_unassigned));
            filterAssignedAll.setVisibility(View.GONE);
            filterAssignedSelected.setVisibility(View.VISIBLE);
            filterAssigned.setVisibility(View.VISIBLE);
        } else {
            // This check also covers the time before the session callback has created the adapter.
            if (onlineOperatorsAdapter == null || onlineOperatorsAdapter.getItemCount() == 0) {
                // Hide the whole filter button if there are no operators
                filterAssigned.setVisibility(View.GONE);
                filterAssignedAll.setVisibility(View.GONE);
                filterAssignedSelected.setVisibility(View.GONE);
            } else {
                // Display All operators button
                filterAssignedSelected.setVisibility(View.GONE);
                filterAssignedAll.setVisibility(View.VISIBLE);
                filterAssigned.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showConversation(@NonNull String websiteID, @NonNull String conversationID) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The target activity reads the extras "website_id" and "session_id".
            Intent intent = new Intent(activity, ConversationActivity.class);
            intent.putExtra("website_id", websiteID);
            intent.putExtra("session_id", conversationID);
            startActivity(intent);
        }
    }

    private void bindUIListeners() {
        bindSearchInput();
        bindPullToRefresh();
        bindInfiniteScroll();
        bindAssignedFilterButton();
        bindAssignedFilterDialog();
        bindCreateConversationButton();
    }

    /**
     * Handles only the notification request; other request codes and permissions are ignored.
     */
    @Override
    public void onRequestPermissionResult(@NonNull Context context, int requestCode,
                                          @NonNull String permission, int grantResult) {
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE
                && Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
            // Update UI regardless of the result
            CrispPreferences.getInstance().setNotificationPermissionAsked(Build.VERSION.SDK_INT);
            if (isStarted()) {
                updateBannerUI();
            }
        }
    }

    private void bindSearchInput() {
        // This fragment receives onEditStateChanged and onSearch.
        searchInput.setListener(this);
    }

    @Override
    public void onEditStateChanged(boolean editing) {
        // Editing freezes onScroll; resetScroll then animates the input fully into view, or back
        // to the position that matches the list's scroll when editing ends.
        searchEditing = editing;
        resetScroll(true);
    }

    @Override
    public void onSearch(@NonNull String query) {
        // The reload happens in onSearchQuerySet, once the store confirms the new query.
        CrispStore.getInstance().setSearchQuery(websiteID, query, this);
    }

    private void addOnScrollListener() {
        // Before API 23 a RecyclerView scroll listener supplies dy directly. From API 23 on,
        // View.OnScrollChangeListener is used, and negating oldScrollY gives the same vertical
        // change to onScroll.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            searchScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    onScroll(dy);
                }
            };
            // Kept in the searchScrollListener field so removeOnScrollListener can detach this
            // exact instance.
            conversationsRecycler.addOnScrollListener(searchScrollListener);
        } else {
            conversationsRecycler.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    onScroll(-oldScrollY);
                }
            });
        }
    }

    private void removeOnScrollListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (searchScrollListener != null) {
                conversationsRecycler.removeOnScrollListener(searchScrollListener);
                searchScrollListener = null;
            }
        } else {
            // From API 23 on, the scroll change listener is cleared by passing null.
            conversationsRecycler.setOnScrollChangeListener(null);
        }
    }

    /**
     * Moves the search input by the scroll change, keeping its top margin between minus
     * SEARCH_INPUT_HEIGHT and 0. At 3x density, with a 228px input: margin 0 and dy 50 give -50;
     * dy 300 then gives -350, clamped to -228; dy -100 then gives -128.
     */
    private void onScroll(int dy) {
        if (searchEditing) {
            // Don't move the view while editing
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) searchInput.getLayoutParams();
        int initialTopMargin = lp.topMargin;
        int targetTopMargin = Math.max(Math.min(initialTopMargin - dy, 0), -SEARCH_INPUT_HEIGHT);
        // Layout params are set only when the margin actually changes, which avoids layout passes
        // for scrolls that change nothing.
        if (targetTopMargin != initialTopMargin) {
            lp.topMargin = targetTopMargin;
            searchInput.setLayoutParams(lp);
        }
    }

    private void resetScroll(boolean animate) {
        LinearLayoutManager manager = (LinearLayoutManager) conversationsRecycler.getLayoutManager();
        // findFirstVisibleItemPosition returns -1 when the list is empty, which also counts as at
        // the top and shows the input.
        boolean firstItemVisible = manager.findFirstVisibleItemPosition() < 1;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) searchInput.getLayoutParams();
        int initialTopMargin = lp.topMargin; // 0 or negative
        // Fully shown while editing or at the top of the list, and fully hidden otherwise.
        int targetTopMargin = (searchEditing || firstItemVisible) ? 0 : -SEARCH_INPUT_HEIGHT;
        if (initialTopMargin == targetTopMargin) {
            // Already at the target position
            return;
        }
        if (!animate) {
            lp.topMargin = targetTopMargin;
            searchInput.setLayoutParams(lp);
        } else {
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Both branches move linearly from the initial margin to the target and round
                    // down. For example, from 0 to -228, halfway gives -114.
                    if (targetTopMargin < initialTopMargin) {
                        lp.topMargin = (int) Math.floor(targetTopMargin +
                                (initialTopMargin - targetTopMargin) * (1 - interpolatedTime));
                    } else {
                        lp.topMargin = (int) Math.floor(initialTopMargin +
                                (targetTopMargin - initialTopMargin) * interpolatedTime);
                    }
                    searchInput.setLayoutParams(lp);
                }
            };
            // The animation lasts 200ms.
            animation.setDuration(200);
            searchInput.startAnimation(animation);
        }
    }

    private void bindPullToRefresh() {
        conversationsRefresh.setOnRefreshListener(() -> {
            // Without a website or a filter there is nothing to reload, so the spinner is stopped
            // at once instead of spinning with no request behind it.
            if (websiteID != null && (otherFilter != null || commonFilter != null)) {
                reloadConversations();
            } else {
                conversationsRefresh.setRefreshing(false);
            }
        });
    }

    private void bindInfiniteScroll() {
        conversationsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) conversationsRecycler.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Requests the next page when 20 or fewer items remain past the last visible one.
                // With 50 items and item 30 visible, 50 - 30 = 20, so a request is sent;
                // isLoadingMore stops more requests until a page arrives.
                if (totalItemCount > 0 && !isLoadingMore && !allConversationsLoaded
                        && (totalItemCount - lastVisibleItem) <= 20) {
                    loadMoreConversations();
                }
            }
        });
    }

    private void bindAssignedFilterButton() {
        filterAssignedButton.setOnClickListener(v -> {
            // The button does nothing before a website is selected or while stopped.
            if (!isStarted() || websiteID == null) {
                return;
            }
            // The dialog gets whether the ROUTING plugin is active and the current filters to
            // preselect.
            AssignedFilterDialogFragment dialog = new AssignedFilterDialogFragment(
                    websiteID, plugins.contains(CrispAPIPluginSubscriptionData.Plugin.ROUTING),
                    assignedOperatorFilter,
                    unassignedFilter);
            FragmentManager fm = getParentFragmentManager();
            MainActivity.hideDialogIfAny(fm);
            // Any other dialog is hidden first; the shared tag lets onConfigurationChanged find
            // this dialog.
            dialog.showNow(fm, "im.crisp.app.ui.activities.MainActivity.DIALOG");
        });
    }

    private void bindAssignedFilterDialog() {
        FragmentManager fm = getParentFragmentManager();
        // The dialog's choice arrives here as a fragment result; a result code not handled below
        // is ignored.
        fm.setFragmentResultListener("im.crisp.app.ui.fragments.dialog.AssignedFilterDialogFragment.ASSIGNED_FILTER_REQUEST_CODE", this, (requestKey, result) -> {
            int code = result.getInt("im.crisp.app.ui.fragments.dialog.WebsitesDialogFragment.RESULT_EXTRA");
            switch (code) {
                case Activity.RESULT_OK:
                    CrispAPIOperatorData operatorFilter = BundleUtils.getSerializable(result,
                            "im.crisp.app.ui.fragments.dialog.AssignedFilterDialogFragment.OPERATOR_ID_EXTRA",
                            CrispAPIOperatorData.class);
                    // An operator in the result wins; otherwise the unassigned flag is read and
                    // the operator filter is cleared, so the two filters stay exclusive.
                    if (operatorFilter != null) {
                        unassignedFilter = false;
                        assignedOperatorFilter = operatorFilter;
                    } else {
                        unassignedFilter = result.getBoolean("im.crisp.app.ui.fragments.dialog.AssignedFilterDialogFragment.UNASSIGNED_EXTRA");
                        assignedOperatorFilter = null;
                    }
                    updateAssignedButton();
                    // A choice made in the dialog reloads at once, outside the startup counter.
                    reloadConversations();
                    break;
                case Activity.RESULT_FIRST_USER:
                    // RESULT_FIRST_USER opens the plans dialog.
                    showPlansDialog();
                    break;
            }
        });
    }

    @Override
    public void onItemClick(@NonNull CrispAPIConversationData item) {
        showConversation(item.getWebsiteId(), item.getSessionId());
    }

    private void bindCreateConversationButton() {
        createButton.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // Does nothing before a website is selected or when the host is not a
            // LifecycleActivity, which must track the returned dialog.
            if (websiteID != null && (activity instanceof LifecycleActivity)) {
                MainActivity.hideDialogIfAny(getParentFragmentManager());
                AlertDialog dialog = (new ConversationCreateDialogFragment(activity, websiteID, plugins, this)).show();
                ((LifecycleActivity) activity).onAlertDialogShown(dialog);
            }
        });
    }

    @Override
    public void onConversationCreated(@NonNull String websiteID, @NonNull String sessionID) {
        showConversation(websiteID, sessionID);
    }

    @Override
    public void onConversationCreateError(@NonNull CrispAPIReason reason, @NonNull View snackView) {
        FragmentActivity activity = getActivity();
        if (activity instanceof LifecycleActivity) {
            // The error is shown on the view passed by the dialog, using the reason's localized
            // text.
            SnackbarUtils.showErrorSnackbar((LifecycleActivity) activity, snackView, reason.getLocalized(activity));
        }
    }

    @Override
    public void showPlansDialog() {
        FragmentActivity activity = getActivity();
        // Only MainActivity can show the plans dialog; with other hosts the call does nothing.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showPlansDialog();
        }
    }

    public final void updateSchedule(@NonNull CrispAPIScheduleData schedule) {
        // The schedule is always stored, but the banner is only redrawn while the fragment is
        // started.
        this.schedule = schedule;
        if (isStarted()) {
            updateBannerUI();
        }
    }

    private void reloadConversations() {
        // A new first page resets paging, so infinite scroll works again after a previous list was
        // fully loaded.
        isLoadingMore = false;
        allConversationsLoaded = false;
        conversationsAdapter.setWebsiteID(this.websiteID);
        boolean messageSearchEnabled = plugins.contains(CrispAPIPluginSubscriptionData.Plugin.MESSAGE_SEARCH);
        boolean routingEnabled = plugins.contains(CrispAPIPluginSubscriptionData.Plugin.ROUTING);
        // A message-based filter or a search query without the MESSAGE_SEARCH plugin sends no
        // request at all.
        if (!messageSearchEnabled && (otherFilter != null || searchQuery != null)) {
            return;
        }
        // Assignment filters without the ROUTING plugin are skipped the same way.
        if (!routingEnabled && (unassignedFilter || assignedOperatorFilter != null)) {
            return;
        }
        // The combined filters go to the store, which answers through onConversationsListed or
        // onConversationsError.
        CrispStore.getInstance().getConversations(websiteID,
                commonFilter, otherFilter, unassignedFilter, assignedOperatorFilter, searchQuery, this);
    }

    private void loadMoreConversations() {
        // Set before the request; onNextConversationsListed clears it for server pages, and
        // onConversationsError always clears it.
        isLoadingMore = true;
        CrispStore.getInstance().getNextConversations(websiteID,
                commonFilter, otherFilter, unassignedFilter, assignedOperatorFilter, searchQuery, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onSocketConnected(SocketConnectedEvent event) {
        // A connect or disconnect both end any reconnect attempt started from the banner; EventBus
        // delivers these events on the main thread.
        reconnecting = false;
        if (isStarted()) {
            updateBannerUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onSocketDisconnected(SocketDisconnectedEvent event) {
        reconnecting = false;
        if (isStarted()) {
            updateBannerUI();
        }
    }

    @Override
    public void onFilterSelected(boolean unassigned) {
        // Clearing the operator keeps unassigned and operator filters exclusive.
        unassignedFilter = unassigned;
        assignedOperatorFilter = null;
        if (isStarted()) {
            updateAssignedButton();
        }
        // Counts toward the startup countdown, and reloads once it reaches zero.
        --apiResponsesBeforeConversationsReload;
        if (apiResponsesBeforeConversationsReload <= 0) {
            reloadConversations();
        }
    }

    @Override
    public void onFilterSelected(@NonNull CrispAPIOperatorData operator) {
        // Selecting an operator turns off the unassigned filter.
        assignedOperatorFilter = operator;
        unassignedFilter = false;
        if (isStarted()) {
            updateAssignedButton();
        }
        --apiResponsesBeforeConversationsReload;
        if (apiResponsesBeforeConversationsReload <= 0) {
            reloadConversations();
        }
    }

    @Override
    public void onFilterSelected(@NonNull CrispAPIOtherFilterData filter) {
        // A message-based filter replaces the common filter. The assigned button does not depend
        // on it, so it is not redrawn.
        commonFilter = null;
        otherFilter = filter;
        --apiResponsesBeforeConversationsReload;
        if (apiResponsesBeforeConversationsReload <= 0) {
            reloadConversations();
        }
    }

    @Override
    public void onFilterSelected(@NonNull CrispAPICommonFilterData.Filter filter) {
        // A common filter replaces any message-based filter.
        otherFilter = null;
        commonFilter = filter;
        --apiResponsesBeforeConversationsReload;
        if (apiResponsesBeforeConversationsReload <= 0) {
            reloadConversations();
        }
    }

    @Override
    public void onSearchQuerySet(@Nullable String query) {
        searchQuery = query;
        // Keeps the input text in step with the query the store holds, including a query restored
        // for this website.
        searchInput.setQuery(searchQuery);
        --apiResponsesBeforeConversationsReload;
        if (apiResponsesBeforeConversationsReload <= 0) {
            reloadConversations();
        }
    }

    private void getSession() {
        getSession(null);
    }

    private void getSession(@Nullable Runnable callback) {
        // Each call builds a new operators adapter bound to the returned session; the optional
        // callback runs afterwards, when operators are waiting for that adapter.
        CrispStore.getInstance().getSession((data) -> {
            session = data;
            onlineOperatorsAdapter = new OnlineOperatorsAdapter(session, glideManager);
            if (callback != null) {
                callback.run();
            }
        });
    }

    @Override
    public void onWebsiteSelected(@NonNull CrispAPIWebsiteData website,
                                  @NonNull List<CrispAPIPluginSubscriptionData.Plugin> plugins) {
        websiteID = website.getId();
        // Copied so the stored list does not share the caller's list.
        this.plugins = new ArrayList<>(plugins);
        // Also double-check for this plugin before querying third responses later on
        boolean messageSearchEnabled = plugins.contains(CrispAPIPluginSubscriptionData.Plugin.MESSAGE_SEARCH);
        // Amount of API call responses to wait for before reloading conversations
        apiResponsesBeforeConversationsReload = messageSearchEnabled ? 3 : 2;
        CrispStore srtore = CrispStore.getInstance();
        srtore.getAssignedFilter(websiteID, this);
        srtore.getConversationFilter(websiteID, this);
        srtore.getOperators(websiteID, this);
        // Search is enabled only with the MESSAGE_SEARCH plugin; without it, any shown query is
        // cleared.
        searchInput.setSearchEnabled(messageSearchEnabled);
        searchInput.setEnabled(true);
        if (messageSearchEnabled) {
            srtore.getSearchQuery(websiteID, this);
        } else {
            searchInput.setQuery(null);
        }
    }

    @Override
    public void onConversationsListed(@Nullable List<CrispAPIConversationData> conversations, boolean fromRemote,
                                      boolean noMorePagesAvailable) {
        // A null list keeps the current rows but still updates visibility and the unread count.
        if (conversations != null) {
            conversationsAdapter.setConversations(conversations, searchQuery);
        }
        // Only a server result may show the empty state; a local one keeps the progress indicator
        // up until the server answers.
        updateUIVisibility(fromRemote);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).setUnreadCount(CrispAPIConversationData.getUnreadCount(conversations));
        }
        // Only server results decide whether more pages exist.
        if (fromRemote) {
            allConversationsLoaded = noMorePagesAvailable;
        }
    }

    @Override
    public void onNextConversationsListed(@Nullable List<CrispAPIConversationData> conversations, boolean fromRemote,
                                          boolean noMorePagesAvailable) {
        // Empty pages are not passed to the adapter.
        if (conversations != null && !conversations.isEmpty()) {
            conversationsAdapter.addConversations(conversations, searchQuery, fromRemote);
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).updateUnreadCount(CrispAPIConversationData.getUnreadCount(conversations));
        }
        // A local next page leaves isLoadingMore set, so no other request starts before the
        // server's page arrives.
        if (fromRemote) {
            allConversationsLoaded = noMorePagesAvailable;
            isLoadingMore = false;
        }
    }

    @Override
    public void onConversationsError(@NonNull CrispAPIConversationsReason reason) {
        // Treated as a first page: the progress indicator and refresh spinner stop, and an empty
        // list shows the empty state.
        updateUIVisibility(true);
        isLoadingMore = false;
        if (isStarted()) {
            // A generic localized message is shown rather than the conversations reason; getView
            // is used only while the fragment is started.
            Snackbar.make(getView(), new CrispAPIUserProfileReason(0).getLocalized(getContext()),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onOperatorsListed(@Nullable List<CrispAPIOperatorData> operators) {
        initOperatorsAdapter(operators);
    }

    @Override
    public void onOperatorsError(@NonNull CrispAPIOperatorsReason reason) {
        // On error, the adapter is still bound with its current operators, so the filter button
        // can appear.
        initOperatorsAdapter(null);
    }

    private void initOperatorsAdapter(@Nullable List<CrispAPIOperatorData> operators) {
        // The adapter is built in the session callback, so binding waits for it when it does not
        // exist yet.
        if (onlineOperatorsAdapter == null) {
            // Continue only after we retrieve the session
            getSession(() -> {
                setOperators(operators);
            });
        } else {
            setOperators(operators);
        }
    }

    private void setOperators(@Nullable List<CrispAPIOperatorData> operators) {
        // A null list keeps the operators already held by the adapter.
        if (operators != null) {
            onlineOperatorsAdapter.setOperators(operators);
        }
        // The adapter is bound to the list only once.
        if (filterAssignedAll.getAdapter() == null) {
            filterAssignedAll.setAdapter(onlineOperatorsAdapter);
        }
        if (isStarted()) {
            updateAssignedButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onConversationUpdated(ConversationUpdatedEvent event) {
        // Rechecks a changed conversation against the current filters so the adapter can move or
        // drop it.
        updateConversation(event.getConversation(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onConversationAdded(ConversationAddedEvent event) {
        updateConversation(event.getConversation(), true);
    }

    private void updateConversation(@NonNull CrispAPIConversationData conversation, boolean added) {
        // Decides whether the conversation belongs in the current view, using both filters, the
        // assignment filters, the session and the query.
        boolean meetsFilters = conversation.meetsFiltersAndQuery(
                commonFilter, otherFilter, unassignedFilter, assignedOperatorFilter, session, searchQuery);
        // True only when neither a message-based filter nor a search query is active.
        boolean mayFilterMostRecentQuickly = otherFilter == null && searchQuery == null;
        if (added) {
            conversationsAdapter.addConversation(conversation, meetsFilters,
                    commonFilter == CrispAPICommonFilterData.Filter.MOST_RECENT,
                    mayFilterMostRecentQuickly);
        } else {
            conversationsAdapter.updateConversation(conversation, meetsFilters,
                    commonFilter == CrispAPICommonFilterData.Filter.MOST_RECENT,
                    mayFilterMostRecentQuickly);
        }
        // Live events count as first-page results, so removing the last row shows the empty state.
        updateUIVisibility(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onConversationRemoved(ConversationRemovedEvent event) {
        conversationsAdapter.removeConversation(event.getConversation());
        updateUIVisibility(true);
    }

    @Override
    public void onSelected(boolean selected) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onOperatorUpdated(OperatorUpdatedEvent event) {
        // Operator events are ignored until the session callback has created the adapter.
        if (onlineOperatorsAdapter != null) {
            onlineOperatorsAdapter.onOperatorUpdated(event.getOperator());
            updateAssignedButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onOperatorAdded(OperatorAddedEvent event) {
        if (onlineOperatorsAdapter != null) {
            onlineOperatorsAdapter.onOperatorAdded(event.getOperator());
            updateAssignedButton();
        }
    }
}
