/*
 * Hosts the three tab fragments of the main screen and feeds them the selected website, its plugin
 * subscriptions and the user's schedule, all fetched through CrispStore callbacks. The flow starts
 * in onCreate with a website selection. onWebsiteSelected connects the socket and asks for plugins
 * only when the website id changes, and onPluginsSubscriptionListed then hands the website and
 * plugins to every tab. Tabs are switched by show and hide rather than replace, so each fragment
 * keeps its state. Every dialog goes under the single DIALOG tag, so store answers can find the
 * open one by tag.
 */
package im.crisp.app.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.snackbar.Snackbar;

import im.crisp.app.R;
import im.crisp.app.databinding.ActivityMainBinding;
import im.crisp.app.network.bus.ShowPlansDialogEvent;
import im.crisp.app.network.bus.UnreadCountUpdatedEvent;
import im.crisp.app.network.serial.body.CrispAPIScheduleUpdateBody;
import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData;
import im.crisp.app.network.serial.data.CrispAPIScheduleData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.reason.CrispAPIPluginsSubscriptionReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleGetReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.adapter.websites.WebsitesActionAdapter;
import im.crisp.app.ui.fragments.InboxFragment;
import im.crisp.app.ui.fragments.MainFragment;
import im.crisp.app.ui.fragments.SettingsFragment;
import im.crisp.app.ui.fragments.VisitorsFragment;
import im.crisp.app.ui.fragments.dialog.InboxMoreDialogFragment;
import im.crisp.app.ui.fragments.dialog.PlansDialogFragment;
import im.crisp.app.ui.fragments.dialog.WebsitesDialogFragment;
import im.crisp.app.utils.IntentUtils;
import im.crisp.client.internal.utils.BundleUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen: the inbox, visitors and settings tabs of the selected website, and the website
 * switcher. Tapping the inbox tab again opens the inbox "more" actions.
 */
public final class MainActivity extends LifecycleActivity implements
        CrispStore.SelectedWebsiteListener,
        CrispStore.PluginsSubscriptionListener,
        CrispStore.WebsitesListener,
        CrispStore.UserScheduleListener,
        CrispStore.UserScheduleUpdateListener {

    /**
     * Tag of the one dialog shown at a time over the tabs.
     */
    public static final String DIALOG = "im.crisp.app.ui.activities.MainActivity.DIALOG";

    /**
     * Optional website to select at start.
     */
    public static final String WEBSITE_ID_EXTRA = "website_id";

    /**
     * Set to start on the visitors tab.
     */
    public static final String VISITORS_EXTRA = "im.crisp.app.ui.activities.MainActivity.VISITORS_EXTRA";

    /**
     * These tags let onCreate find the three tabs again after the activity is recreated, when the
     * fragment manager has restored them itself.
     */
    private static final String INBOX_TAG = "im.crisp.app.ui.activities.MainActivity.INBOX";
    private static final String VISITORS_TAG = "im.crisp.app.ui.activities.MainActivity.VISITORS";
    private static final String SETTINGS_TAG = "im.crisp.app.ui.activities.MainActivity.SETTINGS";

    private ActivityMainBinding binding;

    private InboxFragment inboxFragment;
    private VisitorsFragment visitorsFragment;
    private SettingsFragment settingsFragment;

    /**
     * Null until the store reports a selection. onWebsiteSelected compares its id with the new one
     * to tell a real switch from a refresh of the same website.
     */
    @Nullable
    private CrispAPIWebsiteData website;
    /**
     * The last plugin list for the selected website, kept so the inbox can be reloaded later with
     * the same plugins. It starts as an empty list, not null.
     */
    private List<CrispAPIPluginSubscriptionData.Plugin> plugins = Collections.emptyList();
    /**
     * The last schedule resolved or updated. It seeds the stealth switch of a websites dialog
     * opened before the next schedule answer arrives.
     */
    @Nullable
    private CrispAPIScheduleData schedule;

    /**
     * A running total behind the inbox badge. Deltas from UnreadCountUpdatedEvent are added to it,
     * so it is only as right as the last full count set through setUnreadCount.
     */
    private int unreadCount;

    // MARK: Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.topAppBar);

        final FragmentManager fm = getSupportFragmentManager();
        // On first creation the three tabs are added in one transaction with only the inbox
        // visible. commitNow applies this before the loop below reads isHidden.
        if (savedInstanceState == null) {
            inboxFragment = new InboxFragment();
            visitorsFragment = new VisitorsFragment();
            settingsFragment = new SettingsFragment();
            fm.beginTransaction()
                    .add(R.id.fragment_container, inboxFragment, INBOX_TAG)
                    .add(R.id.fragment_container, visitorsFragment, VISITORS_TAG)
                    .add(R.id.fragment_container, settingsFragment, SETTINGS_TAG)
                    .hide(visitorsFragment)
                    .hide(settingsFragment)
                    .commitNow();
        } else {
            // After recreation the restored fragments keep their own hidden state, so the tab that
            // was visible stays visible.
            inboxFragment = (InboxFragment) fm.findFragmentByTag(INBOX_TAG);
            visitorsFragment = (VisitorsFragment) fm.findFragmentByTag(VISITORS_TAG);
            settingsFragment = (SettingsFragment) fm.findFragmentByTag(SETTINGS_TAG);
        }
        // Tells each tab whether it starts out visible, using the hidden flags set above or
        // restored by the fragment manager. This runs on both paths.
        for (final MainFragment fragment : getFragments()) {
            fragment.onSelected(!fragment.isHidden());
        }

        binding.bottomNavigation.setOnItemSelectedListener(this::onNavigationItemSelected);
        // Reselecting the current item does not reach the item-selected listener. Only a second
        // tap on the inbox item opens its actions dialog.
        binding.bottomNavigation.setOnItemReselectedListener(item -> {
            if (item.getItemId() == R.id.inbox) {
                showInboxMoreDialog();
            }
        });
        // Dialog results come back as fragment results keyed by request code. Each listener is
        // tied to this activity's lifecycle.
        fm.setFragmentResultListener(WebsitesDialogFragment.WEBSITES_CHECKED_REQUEST_CODE, this,
                (requestKey, result) -> onWebsitesDialogResult(result));
        fm.setFragmentResultListener(InboxMoreDialogFragment.INBOX_MORE_REQUEST_CODE, this,
                (requestKey, result) -> onInboxMoreDialogResult(result));

        final CrispStore store = CrispStore.getInstance();
        final String websiteId = getIntent().getStringExtra(WEBSITE_ID_EXTRA);
        // The website extra is honoured only on first creation. After recreation, or without the
        // extra, the store's current selection is read back. Either way the answer lands in
        // onWebsiteSelected.
        if (savedInstanceState == null && websiteId != null) {
            store.selectWebsite(websiteId, this);
        } else {
            store.getSelectedWebsite(this);
        }
        if (savedInstanceState == null && getIntent().getBooleanExtra(VISITORS_EXTRA, false)) {
            // This goes through onNavigationItemSelected, which shows the visitors tab and hides
            // the others.
            binding.bottomNavigation.setSelectedItemId(R.id.visitors);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched on every start, not only on create, so the inbox and the websites dialog get a
        // current schedule after the user returns.
        CrispStore.getInstance().getSchedule(false, this);
    }

    // MARK: Tabs

    @NonNull
    private List<MainFragment> getFragments() {
        // The list is always in the order inbox, visitors, settings, and is rebuilt from the
        // fields on each call.
        return Arrays.asList(inboxFragment, visitorsFragment, settingsFragment);
    }

    /**
     * The return value tells the navigation view whether to mark the item as selected.
     */
    private boolean onNavigationItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.website) {
            // Not a tab: the item stays unchecked
            showWebsitesDialog();
            return false;
        }
        // Any id other than visitors or settings falls back to the inbox tab.
        final MainFragment selected = itemId == R.id.visitors ? visitorsFragment
                : itemId == R.id.settings ? settingsFragment : inboxFragment;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (final MainFragment fragment : getFragments()) {
            if (fragment == selected) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        // Committed synchronously so the visibility change has already happened when each tab is
        // notified below.
        transaction.commitNow();
        for (final MainFragment fragment : getFragments()) {
            fragment.onSelected(fragment == selected);
        }
        return true;
    }

    /**
     * Sets the unread conversations count shown on the inbox tab.
     */
    public void setUnreadCount(int count) {
        unreadCount = count;
        updateBadge(R.id.inbox, unreadCount);
    }

    /**
     * Adds to the unread conversations count shown on the inbox tab.
     */
    public void updateUnreadCount(int delta) {
        setUnreadCount(unreadCount + delta);
    }

    /**
     * Sets the online visitors count shown on the visitors tab.
     */
    public void updateVisitorsCount(long count) {
        updateBadge(R.id.visitors, count);
    }

    /**
     * The badge is created on first use. A count of zero or less hides it instead of showing 0.
     * For example, setUnreadCount(3) followed by updateUnreadCount(-3) leaves 0, and the inbox
     * badge disappears.
     */
    private void updateBadge(@IdRes int itemId, long count) {
        final BadgeDrawable badge = binding.bottomNavigation.getOrCreateBadge(itemId);
        badge.setNumber((int) count);
        badge.setVisible(count > 0);
    }

    // MARK: Dialogs

    /**
     * Dismisses the dialog shown under the {@link #DIALOG} tag, if any, so that another can take
     * its place.
     */
    public static void hideDialogIfAny(@NonNull FragmentManager fm) {
        // Only one dialog lives under the DIALOG tag. dismissNow removes it synchronously, so the
        // next showNow with the same tag cannot leave two of them behind.
        final Fragment dialog = fm.findFragmentByTag(DIALOG);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissNow();
        }
    }

    public void showPlansDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        hideDialogIfAny(fm);
        new PlansDialogFragment().showNow(fm, DIALOG);
    }

    private void showWebsitesDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        hideDialogIfAny(fm);
        final WebsitesDialogFragment dialog = new WebsitesDialogFragment();
        // Shown synchronously so the dialog is already attached under DIALOG when onWebsitesListed
        // and onUserScheduleResolved look it up by tag.
        dialog.showNow(fm, DIALOG);
        // The stealth value comes from the cached schedule right away. onUserScheduleResolved sets
        // it again if a newer schedule arrives while this dialog is open.
        if (schedule != null) {
            dialog.setStealth(schedule.isStealth());
        }
        // The list arrives in onWebsitesListed, which fills it only if this dialog is still the
        // one under DIALOG.
        CrispStore.getInstance().getWebsites(this);
    }

    private void onWebsitesDialogResult(@NonNull Bundle result) {
        // An unknown or missing result code falls through both cases and is ignored.
        switch (result.getInt(WebsitesDialogFragment.RESULT_EXTRA)) {
            case WebsitesDialogFragment.WEBSITE_SELECTED_RESULT:
                onWebsiteSelected(BundleUtils.getParcelable(result, WebsitesDialogFragment.WEBSITE_EXTRA,
                        CrispAPIWebsiteData.class));
                break;
            case WebsitesDialogFragment.ACTION_SELECTED_RESULT:
                // The only action listed is the stealth switch, with the value asked for
                if (BundleUtils.getSerializable(result, WebsitesDialogFragment.ACTION_EXTRA,
                        WebsitesActionAdapter.Action.class) == WebsitesActionAdapter.Action.INVISIBLE
                        && result.containsKey(WebsitesDialogFragment.VALUE_EXTRA)) {
                    // Only the stealth field is set on the body. The answer comes back through
                    // onUserScheduleUpdated, which refreshes the inbox and any open websites
                    // dialog.
                    final CrispAPIScheduleUpdateBody body = new CrispAPIScheduleUpdateBody();
                    body.setStealth(result.getBoolean(WebsitesDialogFragment.VALUE_EXTRA));
                    CrispStore.getInstance().updateSchedule(body, this);
                }
                break;
        }
    }

    private void showInboxMoreDialog() {
        // Without a selected website there is no id to build the dialog with, so the tap is
        // ignored.
        if (website != null) {
            final FragmentManager fm = getSupportFragmentManager();
            hideDialogIfAny(fm);
            new InboxMoreDialogFragment(website.getId()).showNow(fm, DIALOG);
        }
    }

    private void onInboxMoreDialogResult(@NonNull Bundle result) {
        final int code = result.getInt(InboxMoreDialogFragment.RESULT_EXTRA);
        // Other result codes, or having no selected website, leave the inbox as it is.
        if (website != null && (code == InboxMoreDialogFragment.MARK_ALL_MESSAGES_AS_READ_RESULT
                || code == InboxMoreDialogFragment.RESOLVE_CONVERSATIONS_RESULT)) {
            // Reloads the inbox list, and with it the unread count
            inboxFragment.onWebsiteSelected(website, plugins);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onShowPlansDialog(ShowPlansDialogEvent event) {
        showPlansDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onUnreadCountUpdated(UnreadCountUpdatedEvent event) {
        updateUnreadCount(event.getDelta());
    }

    // MARK: CrispStore.SelectedWebsiteListener

    @Override
    public void onWebsiteSelected(@Nullable CrispAPIWebsiteData website) {
        if (website == null) {
            // The store keeps a website selected whenever it has any
            IntentUtils.startNoWebsiteActivity(MainActivity.this);
            return;
        }
        // A first selection or a different id counts as a change. Re-selecting the same website
        // only refreshes the stored object and the title. For example, going from website A to A
        // again skips the socket and plugin calls, while going from A to B runs both.
        final boolean changed = this.website == null || !this.website.getId().equals(website.getId());
        this.website = website;
        setTitle(website.getName());
        if (changed) {
            final CrispStore store = CrispStore.getInstance();
            // It is the plugin answer, not this method, that hands the website to the tabs.
            store.connectSocket(website);
            store.getPluginsSubscription(website.getId(), this);
        }
    }

    @Override
    public void onWebsiteSelectionError(@NonNull CrispAPIWebsitesReason reason) {
        // The website asked for at start is not known: keep the selected one
        CrispStore.getInstance().getSelectedWebsite(this);
    }

    // MARK: CrispStore.PluginsSubscriptionListener

    @Override
    public void onPluginsSubscriptionListed(@NonNull String websiteId,
                                            @NonNull List<CrispAPIPluginSubscriptionData.Plugin> plugins) {
        // Answers for a website that is no longer selected are dropped, so a late reply after a
        // switch cannot load the wrong plugins into the tabs.
        if (website != null && website.getId().equals(websiteId)) {
            this.plugins = plugins;
            for (final MainFragment fragment : getFragments()) {
                fragment.onWebsiteSelected(website, plugins);
            }
        }
    }

    @Override
    public void onPluginsSubscriptionError(@NonNull CrispAPIPluginsSubscriptionReason reason) {
        // The tabs still load, without the plugin features
        if (website != null) {
            // Reuses the success path with an empty list, so every tab is still given the website.
            onPluginsSubscriptionListed(website.getId(), Collections.emptyList());
        }
    }

    // MARK: CrispStore.WebsitesListener (websites dialog)

    @Override
    public void onWebsitesListed(@NonNull List<CrispAPIWebsiteData> websites) {
        // The websites list is delivered only to a websites dialog that is still open. If that
        // dialog was dismissed or replaced, the answer is dropped.
        final Fragment dialog = getSupportFragmentManager().findFragmentByTag(DIALOG);
        if (dialog instanceof WebsitesDialogFragment) {
            ((WebsitesDialogFragment) dialog).setWebsites(websites);
        }
    }

    @Override
    public void onWebsitesError(@NonNull CrispAPIWebsitesReason reason) {
        Snackbar.make(binding.bottomNavigation, reason.getLocalized(getApplicationContext()), Snackbar.LENGTH_LONG).show();
    }

    // MARK: CrispStore.UserScheduleListener, CrispStore.UserScheduleUpdateListener

    @Override
    public void onUserScheduleResolved(@NonNull CrispAPIScheduleData data) {
        // Cached for the next websites dialog and passed to the inbox. An open websites dialog
        // gets the new stealth value.
        schedule = data;
        inboxFragment.updateSchedule(data);
        final Fragment dialog = getSupportFragmentManager().findFragmentByTag(DIALOG);
        if (dialog instanceof WebsitesDialogFragment) {
            ((WebsitesDialogFragment) dialog).setStealth(data.isStealth());
        }
    }

    @Override
    public void onUserScheduleError(CrispAPIScheduleGetReason reason) {
        Snackbar.make(binding.bottomNavigation, reason.getLocalized(getApplicationContext()), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onUserScheduleUpdated(@NonNull CrispAPIScheduleData data) {
        // An update answer carries the full schedule, so it is handled like a fresh read.
        onUserScheduleResolved(data);
    }

    @Override
    public void onUserScheduleUpdateError(CrispAPIScheduleUpdateReason reason) {
        Snackbar.make(binding.bottomNavigation, reason.getLocalized(getApplicationContext()), Snackbar.LENGTH_LONG).show();
    }
}
