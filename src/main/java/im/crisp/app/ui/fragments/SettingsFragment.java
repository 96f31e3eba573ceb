/*
 * Shows the settings screen: a header with the operator's nickname, email, avatar, locale flag and
 * an availability dot, a clickable list of setting entries, and the app version. On each start it
 * asks CrispStore for the user profile and availability, and the answers come back through the
 * listener callbacks below, which touch the header only while the fragment is started. Item clicks
 * open activities, the plans dialog, the store page, the support chat or a logout confirmation.
 * The profile, website id and plugin list cached from callbacks decide whether the shortcuts and
 * support entries can act.
 */
package im.crisp.app.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPIAvailabilityStatusData;
import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData.Plugin;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.reason.CrispAPIAvailabilityStatusReason;
import im.crisp.app.network.serial.reason.CrispAPILogoutReason;
import im.crisp.app.network.serial.reason.CrispAPIReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.activities.AvailabilityActivity;
import im.crisp.app.ui.activities.LifecycleActivity;
import im.crisp.app.ui.activities.MainActivity;
import im.crisp.app.ui.activities.NotificationsActivity;
import im.crisp.app.ui.activities.ShortcutsActivity;
import im.crisp.app.ui.activities.UserProfileActivity;
import im.crisp.app.ui.adapter.settings.SettingsAdapter;
import im.crisp.app.utils.ColorUtils;
import im.crisp.app.utils.EnvironmentUtils;
import im.crisp.app.utils.GooglePlayServicesUtils;
import im.crisp.app.utils.glide.DefaultAvatarTarget;
import im.crisp.app.utils.glide.GlideApp;
import im.crisp.client.ChatActivity;
import im.crisp.client.Crisp;
import im.crisp.common.utils.ImageUtils;

import java.util.Collections;
import java.util.List;

public class SettingsFragment extends MainFragment implements
        SettingsAdapter.OnItemClickListener,
        CrispStore.AvailabilityListener,
        CrispStore.LogoutListener,
        CrispStore.UserProfileListener {

    /**
     * Keys and segment that startChat writes into the chat SDK session, so support conversations
     * carry the operator's user id and current website id.
     */
    private static final String CHAT_DATA_KEY_USER_ID    = "user_id";
    private static final String CHAT_DATA_KEY_WEBSITE_ID = "website_id";
    private static final String CHAT_SEGMENT_APP         = "app";

    /**
     * Glide request manager bound to this fragment's lifecycle; it is created in onCreate so it
     * exists before any profile callback loads images.
     */
    private RequestManager glideManager;
    /**
     * Receives the avatar image and is given the shimmer view; it is rebuilt with every new view
     * in onCreateView.
     */
    private DefaultAvatarTarget avatarLoader;

    private LinearLayoutCompat containerView;
    private AppCompatImageView avatarView;
    private AppCompatImageView availabilityView;
    private AppCompatImageView flagView;
    private MaterialTextView   nameView;
    private MaterialTextView   emailView;

    /**
     * Last profile from onUserProfileResolved; null until then, and startChat does nothing while
     * it is null.
     */
    private CrispAPIUserProfileData profile;
    private String                  websiteId;
    /**
     * Starts as an empty list, so editShortcuts shows the plans dialog until onWebsiteSelected
     * supplies the website's plugins.
     */
    private List<Plugin>            plugins = Collections.emptyList();

    public SettingsFragment() {
        // The layout id goes to the parent constructor; onCreateView then looks up the header and
        // list views inside the view returned by super.onCreateView.
        super(R.layout.fragment_settings);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Fragment fragment = this;
        // Glide tied to the fragment pauses and clears its requests along with the fragment's
        // lifecycle.
        glideManager = GlideApp.with(fragment);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        containerView = view.findViewById(R.id.container_settings);
        final ShimmerFrameLayout shimmer = view.findViewById(R.id.shimmer);
        avatarView = view.findViewById(R.id.avatar);
        avatarLoader = new DefaultAvatarTarget(avatarView, shimmer);
        availabilityView = view.findViewById(R.id.availability);
        // Mutating gives this view its own drawable state, so recolouring it in
        // onAvailabilityResolved does not change other drawables loaded from the same resource.
        availabilityView.getDrawable().mutate();
        flagView = view.findViewById(R.id.flag);
        nameView = view.findViewById(R.id.name);
        emailView = view.findViewById(R.id.email);
        final RecyclerView rvSettings = view.findViewById(R.id.recycler);
        rvSettings.setAdapter(new SettingsAdapter(getContext(), this));
        ViewCompat.setNestedScrollingEnabled(rvSettings, false);

        final MaterialTextView version = view.findViewById(R.id.version);
        version.setText(EnvironmentUtils.getVersion(view.getContext()));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both requests are issued on every start; results arrive in onUserProfileResolved and
        // onAvailabilityResolved, or in the matching error callbacks.
        CrispStore.getInstance().getUserProfile(this);
        CrispStore.getInstance().getAvailability(this);
    }

    @Override
    public void onItemClick(SettingsAdapter.Settings item) {
        // Each setting entry maps to one private action; any other value is ignored.
        switch (item) {
            case PROFILE:
                editProfile();
                break;
            case NOTIFICATIONS:
                editNotifications();
                break;
            case AVAILABILITY:
                editAvailability();
                break;
            case SHORTCUTS:
                editShortcuts();
                break;
            case RATE:
                rate();
                break;
            case SUPPORT:
                startChat();
                break;
            case LOGOUT:
                logout();
                break;
            default:
                break;
        }
    }

    private void editProfile() {
        final Context context = getContext();
        // A null context means the fragment is not attached, and the tap is dropped.
        if (context != null) {
            final Intent i = new Intent(context, UserProfileActivity.class);
            startActivity(i);
        }
    }

    private void editNotifications() {
        final Context context = getContext();
        if (context != null) {
            final Intent i = new Intent(context, NotificationsActivity.class);
            startActivity(i);
        }
    }

    private void editAvailability() {
        final Context context = getContext();
        if (context != null) {
            final Intent i = new Intent(context, AvailabilityActivity.class);
            startActivity(i);
        }
    }

    private void editShortcuts() {
        final Context context = getContext();
        if (context != null) {
            // Shortcuts open only when the website has the message-shortcuts plugin; otherwise the
            // plans dialog is shown, but only when the host is MainActivity.
            if (plugins.contains(Plugin.MESSAGE_SHORTCUTS)) {
                final Intent i = new Intent(context, ShortcutsActivity.class);
                i.putExtra("im.crisp.app.ui.activities.ShortcutsActivity.WEBSITE_ID", websiteId);
                startActivity(i);
            } else {
                final FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showPlansDialog();
                }
            }
        }
    }

    private void startChat() {
        final Context context = getContext();
        // All three of context, cached profile and website id must be present; if any is missing
        // the tap does nothing.
        if (context != null && profile != null && websiteId != null) {
            // Inside the lambda given to configureSDK the segment, email, nickname, optional
            // avatar, user id and website id are set before ChatActivity is started, so the chat
            // opens with that session data.
            CrispStore.configureSDK(context, () -> {
                Crisp.setSessionSegment(CHAT_SEGMENT_APP);
                Crisp.setUserEmail(profile.getEmail());
                Crisp.setUserNickname(profile.getNickname());

                // The avatar is only pushed when the profile has one, leaving the SDK's value
                // untouched otherwise.
                if (profile.getAvatar() != null) {
                    Crisp.setUserAvatar(profile.getAvatar());
                }

                Crisp.setSessionString(CHAT_DATA_KEY_USER_ID, profile.getUserId());
                Crisp.setSessionString(CHAT_DATA_KEY_WEBSITE_ID, websiteId);
                final Intent i = new Intent(context, ChatActivity.class);
                startActivity(i);
            });
        }
    }

    private void rate() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            GooglePlayServicesUtils.pushStorePage(activity);
        }
    }

    private void logout() {
        final FragmentActivity activity = getActivity();
        // Logout needs a LifecycleActivity host, which is given the dialog through
        // onAlertDialogShown; the cancel button has no listener and only closes the dialog, while
        // confirm asks CrispStore to log out and failures arrive in onLogoutError.
        if (activity instanceof LifecycleActivity) {
            final AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.logout_dialog_title)
                    .setNegativeButton(R.string.logout_dialog_cancel, null)
                    .setPositiveButton(R.string.logout_dialog_confirm, (d, i) -> 
                            CrispStore.getInstance().logout(this))
                    .show();

            ((LifecycleActivity) activity).onAlertDialogShown(dialog);
        }
    }

    private void onError(CrispAPIReason reason, View view) {
        // Errors are shown as a long Snackbar anchored on the given view, and are dropped when the
        // fragment is not started.
        if (isStarted()) {
            final Context context = getContext();
            final String error = reason.getLocalized(context);
            Snackbar.make(view, error, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSessionDeleted() {
        
    }

    @Override
    public void onWebsiteSelected(CrispAPIWebsiteData website, List<Plugin> plugins) {
        // Kept for editShortcuts and startChat, which read these on later taps.
        websiteId = website.getId();
        this.plugins = plugins;
    }

    @Override
    public void onLogoutError(CrispAPILogoutReason reason) {
        onError(reason, containerView);
    }

    @Override
    public void onSelected(boolean isVisible) {
        
    }

    @Override
    public void onUserProfileResolved(CrispAPIUserProfileData profile) {
        // The profile is cached even when not started, so startChat can still use it; only the
        // header update waits for the started state.
        this.profile = profile;

        if (isStarted()) {
            nameView.setText(profile.getNickname());
            emailView.setText(profile.getEmail());
            // Clearing the earlier avatar request before showing the placeholder and starting the
            // new load keeps a slower old result from replacing the new avatar.
            glideManager.clear(avatarLoader);
            avatarLoader.loadPlaceholder();
            // The avatar URL is built from the operator image type, the user id, the avatar value
            // and the visitor size, then cropped to a circle.
            glideManager.load(ImageUtils.urlFor(ImageUtils.Type.OPERATOR,
                            profile.getUserId(), profile.getAvatar(), DefaultAvatarTarget.VISITOR_SIZE))
                    .circleCrop()
                    .into(avatarLoader);

            final Context context = getContext();
            // The flag drawable is chosen from the profile's locale string and also passed through
            // Glide for a circle crop.
            glideManager.load(ResourcesCompat.getDrawable(getResources(),
                            EnvironmentUtils.getFlagResFromLocale(context, profile.getLocaleString()), context.getTheme()))
                    .circleCrop()
                    .into(flagView);
        }
    }

    @Override
    public void onUserProfileError(CrispAPIUserProfileReason reason) {
        onError(reason, avatarView);
    }

    @Override
    public void onAvailabilityResolved(CrispAPIAvailabilityStatusData data) {
        if (isStarted()) {
            final Resources res = getResources();
            int color;
            // ONLINE and AWAY get their own colours; every other status falls back to the offline
            // colour.
            switch (data.getStatus()) {
                case ONLINE:
                    color = ColorUtils.getColor(res, R.color.availability_online);
                    break;
                case AWAY:
                    color = ColorUtils.getColor(res, R.color.availability_away);
                    break;
                default:
                    color = ColorUtils.getColor(res, R.color.availability_offline);
                    break;
            }
            // The cast relies on the availability image being a GradientDrawable; its fill colour
            // is set directly.
            final GradientDrawable background = (GradientDrawable) availabilityView.getDrawable().mutate();
            background.setColor(color);
        }
    }

    @Override
    public void onAvailabilityError(CrispAPIAvailabilityStatusReason reason) {
        onError(reason, availabilityView);
    }
}
