/*
 * Builds and maintains the header at the top of the chat screen. It is themed from the settings
 * cached in DataCache and switches between four areas: an "opened" summary of the operator team,
 * an "ongoing" view of the single current operator, a helpdesk title and a webview title bar.
 * updateTheme applies colours, the tile background, texts and channel shortcuts. updateUI picks
 * the visible area from the segmented toggle and the cached session. An EventBus listener, active
 * only between onStart and onStop, reruns these on the UI thread when settings, session or message
 * events arrive. The parent ContentFragment drives tab and webview changes through checkButton,
 * showWebview and hideWebview.
 */
package im.crisp.client.internal.ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;

import im.crisp.client.R;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.Channels;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Participant;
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
import im.crisp.client.internal.ui.adapter.OverlapItemDecoration;
import im.crisp.client.internal.ui.adapter.header.OperatorsAdapter;
import im.crisp.client.internal.ui.views.CrispSegmentedButton;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.FragmentUtils;
import im.crisp.client.internal.utils.StringUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.client.internal.utils.TileDrawable;
import im.crisp.client.internal.utils.glide.AvatarTarget;
import im.crisp.common.markdown.smiley.CrispSmiley;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.ImageUtils;
import im.crisp.common.utils.ThreadUtils;

import java.util.Objects;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Final Fragment whose views are all looked up in onCreateView, so every method that touches a
 * view field expects onCreateView to have run first.
 */
public final class HeaderFragment extends Fragment {
    /**
     * Used by package callers to select a tab without needing the layout's button ids.
     */
    public enum Toggle {
        CHAT,
        HELPDESK
    }

    /**
     * Static, so all instances share these pixel sizes; zero means "not yet converted", and the
     * first onCreateView fills them.
     */
    private static int AVATAR_SIZE;
    private static int ONGOING_AVAILABILITY_STROKE_WIDTH;

    private FrameLayout background;
    private CrispSegmentedButton toggleButton;
    private MaterialButton chatButton;
    private MaterialButton helpdeskButton;
    private MaterialButton closeButton;
    private LinearLayout openedContent;
    private RecyclerView openedOperators;
    private TextView openedText;
    private View openedAvailability;
    private TextView openedStatus;
    private LinearLayout ongoingContent;
    private ShapeableImageView ongoingOperatorAvatar;
    /**
     * Glide target bound to the ongoing avatar view; it is cleared before each new load so an
     * older request cannot overwrite a newer avatar.
     */
    private AvatarTarget avatarLoader;
    private View ongoingAvailability;
    private TextView ongoingOperatorNickname;
    private MaterialButton ongoingChannels;
    private TextView helpdeskContent;
    private ViewGroup webviewContent;
    private MaterialButton webviewBackButton;
    private TextView webviewTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // dp-to-pixel conversion needs a Context, so it runs lazily here and only once per process
        // unless a value is still zero.
        if (HeaderFragment.AVATAR_SIZE == 0 || HeaderFragment.ONGOING_AVAILABILITY_STROKE_WIDTH == 0) {
            Context context = requireContext();
            HeaderFragment.AVATAR_SIZE = EnvironmentUtils.dpToPx(context, 30);
            HeaderFragment.ONGOING_AVAILABILITY_STROKE_WIDTH = EnvironmentUtils.dpToPx(context, 2);
        }

        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.crisp_sdk_fragment_header, container, false);
        background = layout.findViewById(R.id.crisp_sdk_header_background);
        toggleButton = layout.findViewById(R.id.crisp_sdk_header_toggle_button);
        chatButton = layout.findViewById(R.id.crisp_sdk_header_chat_button);
        helpdeskButton = layout.findViewById(R.id.crisp_sdk_header_helpdesk_button);
        // Chat is checked before any listener is bound, so this initial selection does not call
        // back into the parent fragment.
        toggleButton.check(R.id.crisp_sdk_header_chat_button);
        closeButton = layout.findViewById(R.id.crisp_sdk_header_close_button);
        openedContent = layout.findViewById(R.id.crisp_sdk_header_opened);
        openedOperators = layout.findViewById(R.id.crisp_sdk_header_opened_recycler);
        openedOperators.addItemDecoration(new OverlapItemDecoration(9));
        openedText = layout.findViewById(R.id.crisp_sdk_header_opened_text);
        openedAvailability = layout.findViewById(R.id.crisp_sdk_header_opened_availability);
        openedStatus = layout.findViewById(R.id.crisp_sdk_header_opened_status);
        ongoingContent = layout.findViewById(R.id.crisp_sdk_header_ongoing);
        ongoingOperatorAvatar = layout.findViewById(R.id.crisp_sdk_header_ongoing_operator_avatar);
        avatarLoader = new AvatarTarget(ongoingOperatorAvatar);
        ongoingAvailability = layout.findViewById(R.id.crisp_sdk_header_ongoing_availability);
        ongoingOperatorNickname = layout.findViewById(R.id.crisp_sdk_header_ongoing_operator_nickname);
        ongoingChannels = layout.findViewById(R.id.crisp_sdk_header_ongoing_channels);
        helpdeskContent = layout.findViewById(R.id.crisp_sdk_header_helpdesk);
        webviewContent = layout.findViewById(R.id.crisp_sdk_header_webview);
        webviewBackButton = layout.findViewById(R.id.crisp_sdk_header_webview_back);
        webviewTitle = layout.findViewById(R.id.crisp_sdk_header_webview_title);

        // Theming runs before bindUIListeners, so any toggle check made inside updateTheme on this
        // first pass happens with no checked-change listener attached.
        updateTheme(requireContext());
        bindUIListeners();
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart/onStop, so events arriving while the fragment is stopped
        // are never delivered here and the header refreshes on the next event after restart.
        EventBus.getInstance().addListener(eventsListener);
    }

    @Override
    public void onStop() {
        // Removed before super.onStop so no callback can post UI work once the fragment begins
        // stopping.
        EventBus.getInstance().removeListener(eventsListener);
        super.onStop();
    }

    private void bindUIListeners() {
        bindToggleButtonListener();
        // Closing finishes the whole hosting activity, not just this fragment; getActivity can be
        // null once detached, so the null check avoids a crash on a late click.
        closeButton.setOnClickListener(view -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });
        // Back from a webview only goes through the EventBus; the bus's own handling decides how
        // the header is then restored.
        webviewBackButton.setOnClickListener(view -> EventBus.getInstance().closeWebview());
    }

    private void bindToggleButtonListener() {
        // User taps on the segmented control are forwarded to the parent so it swaps the body
        // fragment; the header's own content is updated later when the parent calls checkButton.
        toggleButton.setOnButtonCheckedListener(checkedId -> {
            Fragment parentFragment = getParentFragment();
            // When the parent is not a ContentFragment, taps change only the checked state and
            // nothing else reacts.
            if (parentFragment instanceof ContentFragment) {
                if (checkedId == R.id.crisp_sdk_header_chat_button) {
                    ((ContentFragment) parentFragment).showChatFragment(false);
                } else if (checkedId == R.id.crisp_sdk_header_helpdesk_button) {
                    ((ContentFragment) parentFragment).showHelpdeskFragment(false);
                }
            }
        });
    }

    /**
     * Lets checkButton change the selection from code without the listener calling the parent
     * again.
     */
    private void unbindToggleButtonListener() {
        toggleButton.setOnButtonCheckedListener(null);
    }


    /**
     * The channel list is captured in the click lambda, so a later updateTheme must rebind to pick
     * up changed channels.
     */
    private void bindChannelsListener(List<Channels.Channel> channels) {
        ongoingChannels.setOnClickListener(view -> EventBus.getInstance().openChannels(channels));
    }

    /**
     * Clears any earlier click handler when the channel button is hidden, so a stale list cannot
     * be opened.
     */
    private void unbindChannelsListener() {
        ongoingChannels.setOnClickListener(null);
    }

    /**
     * Applies everything that depends only on settings and theme, never on the session. Without
     * cached settings it returns early and leaves the layout's default look.
     */
    private void updateTheme(@NonNull Context context) {
        SettingsEvent settings = DataCache.getInstance(context).getSettings();
        if (settings == null) {
            return;
        }

        Theme.Color themeColor = Theme.Color.getThemeColor();
        int colorRegular = themeColor.getRegular(context);
        int colorShade700 = themeColor.getShade700(context);
        int colorReverse = themeColor.getReverse(context);
        ColorStateList statelessIconColor = ColorUtils.getStatelessColor(colorReverse);
        // mutate() gives this view its own drawable state, so recolouring and swapping layers does
        // not leak into other users of the same background resource.
        LayerDrawable backgroundDrawable = (LayerDrawable) background.getBackground().mutate();
        GradientDrawable backgroundColorLayer =
                (GradientDrawable) backgroundDrawable.findDrawableByLayerId(
                        R.id.crisp_sdk_header_background_color
                );
        backgroundColorLayer.setColor(colorRegular);
        // The tile name is turned into a drawable resource name by swapping hyphens for
        // underscores, e.g. "a-b" looks up "crisp_sdk_tile_a_b"; a null tile keeps tileResId at 0.
        String tile = settings.settings.tile;
        int tileResId = 0;
        if (tile != null) {
            tileResId = EnvironmentUtils.getDrawableResByName(
                    context,
                    "crisp_sdk_tile_" + tile.replace('-', '_')
            );
        }
        // Both "default" and a name with no matching drawable (id 0) remove the tile layer,
        // leaving only the solid colour layer.
        if ("default".equals(tile) || tileResId == 0) {
            backgroundDrawable.setDrawableByLayerId(R.id.crisp_sdk_header_background_tile, null);
        } else {
            Drawable tileDrawable = ContextCompat.getDrawable(context, tileResId);
            backgroundDrawable.setDrawableByLayerId(
                    R.id.crisp_sdk_header_background_tile,
                    new TileDrawable(
                            context,
                            tileDrawable,
                            Shader.TileMode.REPEAT
                    )
            );
        }
        closeButton.setIconTint(statelessIconColor);
        ColorStateList segmentedHeaderBackgroundColor = ColorUtils.getSegmentedHeaderBackgroundColor(context);
        String chatTitle = Theme.Text.getHeaderModeChat(context);
        String helpdeskTitle = Theme.Text.getHeaderModeHelpdesk(context);
        chatButton.setBackgroundTintList(segmentedHeaderBackgroundColor);
        chatButton.setIconTint(statelessIconColor);
        chatButton.setTextColor(colorReverse);
        chatButton.setText(chatTitle);
        helpdeskButton.setBackgroundTintList(segmentedHeaderBackgroundColor);
        helpdeskButton.setIconTint(statelessIconColor);
        helpdeskButton.setTextColor(colorReverse);
        helpdeskButton.setText(helpdeskTitle);
        // Hiding the helpdesk tab forces chat to be checked so the selection never points at a
        // hidden button.
        boolean showHelpdesk = settings.shouldShowHelpdesk();
        helpdeskButton.setVisibility(showHelpdesk ? View.VISIBLE : View.GONE);
        if (!showHelpdesk) {
            toggleButton.check(R.id.crisp_sdk_header_chat_button);
        }
        // Runs after the helpdesk check, so when settings both hide chat and hide the helpdesk,
        // helpdesk ends up checked. On calls from onSettings the toggle listener is already bound
        // at this point.
        boolean hideChat = settings.shouldHideChat();
        chatButton.setVisibility(hideChat ? View.GONE : View.VISIBLE);
        if (hideChat) {
            toggleButton.check(R.id.crisp_sdk_header_helpdesk_button);
        }
        String headerText = Theme.Text.getThemeText(context);
        openedText.setText(headerText);
        openedText.setTextColor(colorReverse);
        openedStatus.setTextColor(colorReverse);
        // The stroke colour matches the header colour; the stroke width is the static value set in
        // onCreateView.
        GradientDrawable ongoingAvailabilityIndicatorDrawable = (GradientDrawable) ongoingAvailability.getBackground();
        ongoingAvailabilityIndicatorDrawable.setStroke(ONGOING_AVAILABILITY_STROKE_WIDTH, colorRegular);
        ongoingOperatorNickname.setTextColor(colorReverse);
        // With no channels the shortcut button is hidden and its listener cleared; otherwise its
        // tooltip, description and tint are set and it opens exactly this list.
        ArrayList<Channels.Channel> channels = settings.channels.toAdapterArray();
        if (channels.isEmpty()) {
            ongoingChannels.setVisibility(View.GONE);
            unbindChannelsListener();
        } else {
            String channelsContentDescription = Theme.Text.getHeaderOngoingChannelsMore(context);
            TooltipCompat.setTooltipText(ongoingChannels, channelsContentDescription);
            ongoingChannels.setContentDescription(channelsContentDescription);
            ongoingChannels.setIconTint(statelessIconColor);
            ongoingChannels.setVisibility(View.VISIBLE);
            bindChannelsListener(channels);
        }
        helpdeskContent.setTextColor(colorReverse);
        webviewBackButton.setBackgroundTintList(ColorUtils.getStatelessColor(colorShade700));
        webviewBackButton.setIconTint(statelessIconColor);
        webviewTitle.setTextColor(colorReverse);
    }

    /**
     * Chooses the visible content area from the checked tab and fills it from the cached session
     * and settings. Nothing runs while the webview bar is shown or before both settings and
     * session are cached, so those cases keep the current views.
     */
    private void updateUI(@NonNull Context context) {
        DataCache dataCache = DataCache.getInstance(context);
        SettingsEvent settings = dataCache.getSettings();
        SessionJoinedEvent session = dataCache.getSession();
        if (webviewContent.getVisibility() == View.VISIBLE || settings == null || session == null) {
            return;
        }

        // Chat tab: a current operator gives the ongoing view, otherwise the opened team summary
        // is shown.
        if (toggleButton.getCheckedButtonId() == R.id.crisp_sdk_header_chat_button) {
            Participant operator = session.getState().getOperator();
            String nickname;
            if (operator != null) {
                boolean isWebsite = operator.isWebsite();
                nickname = operator.getNickname();
                // For a website-type participant the raw nickname is shown and falls back to the
                // website name when null; any other operator gets the themed "from" phrase built
                // from the first name and the website.
                if (isWebsite) {
                    if (nickname == null) {
                        nickname = settings.website;
                    }
                } else {
                    nickname = Theme.Text.getHeaderOngoingFrom(
                            context,
                            StringUtils.getFirstname(context, nickname),
                            settings.website
                    );
                }
                ongoingOperatorNickname.setText(nickname);

                // A null avatar URL is passed on as a null link to ImageUtils.urlFor, which also
                // gets the website or user id and the avatar pixel size.
                URL avatarUrl = operator.getAvatar();
                String avatarLink = avatarUrl != null ? avatarUrl.toExternalForm() : null;
                // Objects.requireNonNull throws NullPointerException if a non-website operator has
                // no user id, so this branch requires one.
                String avatar = isWebsite
                        ? ImageUtils.urlFor(
                        ImageUtils.Type.WEBSITE,
                        settings.getWebsiteID(),
                        avatarLink,
                        AVATAR_SIZE
                )
                        : ImageUtils.urlFor(
                        ImageUtils.Type.OPERATOR,
                        Objects.requireNonNull(operator.getUserID()),
                        avatarLink,
                        AVATAR_SIZE
                );
                RequestManager requestManager = Glide.with(ongoingOperatorAvatar);
                // Clearing the previous request and then showing the placeholder keeps a slow
                // earlier load from landing after this one.
                requestManager.clear(avatarLoader);
                avatarLoader.loadPlaceholder();
                ongoingContent.setVisibility(View.VISIBLE);
                openedContent.setVisibility(View.GONE);
                // The new avatar is cropped to a circle and delivered to avatarLoader, which owns
                // setting it on the image view.
                requestManager
                        .load(avatar)
                        .circleCrop()
                        .into(avatarLoader);
            } else {
                // No operator yet: show the team summary with a status line and a fresh adapter
                // built from the active operators and their count.
                openedContent.setVisibility(View.VISIBLE);
                ongoingContent.setVisibility(View.GONE);
                openedStatus.setText(generateStatusText(
                        context,
                        session,
                        settings.settings.activityMetrics
                ));

                OperatorsAdapter adapter = new OperatorsAdapter(
                        session.getActiveOperators(),
                        session.getCountOperators()
                );
                openedOperators.setAdapter(adapter);

            }
            // Both availability dots follow the same flag; only one of their containers is visible
            // at a time.
            boolean areUsersAvailable = session.getUsersAvailable();
            openedAvailability.setVisibility(areUsersAvailable ? View.VISIBLE : View.GONE);
            ongoingAvailability.setVisibility(areUsersAvailable ? View.VISIBLE : View.GONE);
            helpdeskContent.setVisibility(View.GONE);
        } else if (toggleButton.getCheckedButtonId() == R.id.crisp_sdk_header_helpdesk_button) {
            // Helpdesk tab shows only the helpdesk title; its text is set separately by
            // setHelpdeskTitle when search results arrive.
            helpdeskContent.setVisibility(View.VISIBLE);
            openedContent.setVisibility(View.GONE);
            ongoingContent.setVisibility(View.GONE);
        }
    }

    /**
     * Title shows "results" wording when the search had a query and the "curated" wording
     * otherwise.
     */
    private void setHelpdeskTitle(@NonNull Context context, boolean hasQuery) {
        String title = hasQuery ? Theme.Text.getHeaderHelpdeskTitleResults(context)
                : Theme.Text.getHeaderHelpdeskTitleCurated(context);
        helpdeskContent.setText(title);
    }

    /**
     * Picks one of four status strings: metrics on and users available gives the mean response
     * time, metrics on and nobody available gives the last-available text, and with metrics off it
     * is plain online or away.
     */
    private String generateStatusText(
            @NonNull Context context,
            @NonNull SessionJoinedEvent sessionJoinedEvent,
            boolean hasActivityMetrics
    ) {
        boolean usersAvailable = sessionJoinedEvent.getUsersAvailable();
        if (hasActivityMetrics) {
            if (usersAvailable) {
                return Theme.Text.getHeaderOpenedStatusMetrics(
                        context,
                        sessionJoinedEvent.getResponseMetrics().getMean()
                );
            } else {
                return Theme.Text.getHeaderOpenedStatusLast(
                        context,
                        sessionJoinedEvent.getLastAvailable()
                );
            }
        } else {
            if (usersAvailable) {

                return Theme.Text.getHeaderOpenedStatusOnline(context);

            } else {
                return Theme.Text.getHeaderOpenedStatusAway(context);
            }
        }
    }

    /**
     * Selects a tab from code and refreshes the content. It returns silently when the fragment is
     * not attached, because requireContext below would otherwise throw.
     */
    void checkButton(@NonNull Toggle toggle) {
        if (!FragmentUtils.isAttached(this)) {
            return;
        }
        // The listener is detached around check() so selecting programmatically does not tell the
        // parent to show a fragment it is already showing; it is bound again before updateUI.
        unbindToggleButtonListener();
        switch (toggle) {
            case CHAT:
                toggleButton.check(R.id.crisp_sdk_header_chat_button);
                break;
            case HELPDESK:
                toggleButton.check(R.id.crisp_sdk_header_helpdesk_button);
                break;
        }
        bindToggleButtonListener();
        // updateUI returns early while the webview bar is visible, so this refresh only takes
        // effect when the webview is hidden.
        updateUI(requireContext());
    }

    /**
     * Shows the webview bar but leaves the previously set title text unchanged.
     */
    void showWebview() {
        showWebviewInternal(null);
    }

    void showWebview(@Nullable String title) {
        showWebviewInternal(title);
    }

    /**
     * Hides every content area and the toggle so only the webview bar is visible. A null title
     * keeps whatever title was last shown.
     */
    private void showWebviewInternal(@Nullable String title) {
        openedContent.setVisibility(View.GONE);
        ongoingContent.setVisibility(View.GONE);
        helpdeskContent.setVisibility(View.GONE);
        if (title != null) {
            webviewTitle.setText(title);
        }
        webviewContent.setVisibility(View.VISIBLE);
        toggleButton.setVisibility(View.GONE);
    }

    /**
     * Reverses showWebview and reselects a tab. The webview must be GONE before checkButton runs,
     * otherwise updateUI would return early and leave the content hidden.
     */
    void hideWebview(@NonNull Toggle toggle) {
        toggleButton.setVisibility(View.VISIBLE);
        webviewContent.setVisibility(View.GONE);
        checkButton(toggle);
    }

    /**
     * Bus callbacks may arrive off the main thread, so each handled one checks attachment, takes
     * the context right away and posts the view work to the UI thread.
     */
    private final EventBus.EventsListener eventsListener = new EventBus.EventsListener() {
        @Override
        public void onSettings(@NonNull SettingsEvent settingsEvent) {
            if (FragmentUtils.isAttached(HeaderFragment.this)) {
                // isAttached is checked first because requireContext throws when the fragment has
                // no host; the context is captured before posting so the posted task does not need
                // to fetch it later.
                final Context context = requireContext();
                // Settings changes only retheme; they do not call updateUI, so the content area
                // keeps its current choice until a session or message event.
                ThreadUtils.runOnUIThread(() -> updateTheme(context));
            }
        }

        @Override
        public void onSessionJoined(@NonNull SessionJoinedEvent sessionJoinedEvent) {
            if (FragmentUtils.isAttached(HeaderFragment.this)) {
                final Context context = requireContext();
                // Both a joined session and each received message rerun updateUI, so operator,
                // status and availability reflect the latest cached session.
                ThreadUtils.runOnUIThread(() -> updateUI(context));
            }
        }

        @Override
        public void onMessageReceived(@NonNull ChatMessage chatMessage) {
            if (FragmentUtils.isAttached(HeaderFragment.this)) {
                final Context context = requireContext();
                ThreadUtils.runOnUIThread(() -> updateUI(context));
            }
        }

        @Override
        public void onHelpdeskArticlesSearched(@NonNull HelpdeskArticleSearchedEvent helpdeskArticleSearchedEvent) {
            if (FragmentUtils.isAttached(HeaderFragment.this)) {
                final Context context = requireContext();
                // The query check runs on the calling thread, and only the boolean result is
                // handed to the UI task.
                final boolean hasQuery = !helpdeskArticleSearchedEvent.getQuery().isEmpty();
                ThreadUtils.runOnUIThread(() -> setHelpdeskTitle(context, hasQuery));
            }
        }

        // The callbacks from here to the end of the listener are empty: the header ignores these
        // events and responds only to settings, session join, received messages and helpdesk
        // searches.
        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onConnect() {

        }

        @Override
        public void onDisconnect() {

        }

        @Override
        public void onSendMessage(@NonNull ChatMessage message) {

        }

        @Override
        public void onSentMessageDelivered(@NonNull ChatMessage message) {

        }

        @Override
        public void onSentMessageDeliveryFailed(@NonNull ChatMessage message) {

        }

        @Override
        public void onSmileySelected(@NonNull CrispSmiley smiley) {

        }

        @Override
        public void onUploadURLGenerated(@NonNull BucketUrlUploadGeneratedEvent bucketUrlUploadEvent) {

        }

        @Override
        public void closeChannels() {

        }

        @Override
        public void openChannels(@NonNull List<Channels.Channel> channels) {

        }

        @Override
        public void showHelpdesk() {

        }

        @Override
        public void openHelpdeskArticle(@NonNull HelpdeskArticleSearchedEvent.Result result) {

        }

        @Override
        public void onHelpdeskArticleSuggested(@NonNull HelpdeskArticleSuggestedEvent helpdeskArticleSuggestedEvent) {

        }

        @Override
        public void toggleMediaSelectionComponent(boolean show) {

        }

        @Override
        public void onGifSelectFailed() {

        }

        @Override
        public void onGifSelected(@NonNull AnimationContent animation) {

        }

        @Override
        public void onGIFsListed(@NonNull MediaAnimationListedEvent mediaAnimationListedEvent) {

        }

        @Override
        public void scrollToLastMessage() {

        }

        @Override
        public void openWebview(@NonNull String url, String title) {

        }

        @Override
        public void closeWebview() {

        }


        @Override
        public void focusIdentity(@NonNull Settings.IdentifyMethod method) {

        }

        @Override
        public void toggleFeedbackComponent(boolean show) {

        }

        @Override
        public void focusCompose() {

        }


        @Override
        public void focusMessage(@NonNull ChatMessage message) {

        }

        @Override
        public void showGallery(@NonNull FileContent file) {

        }

        @Override
        public void closeGallery() {

        }

        @Override
        public void onMessageDeleted(@NonNull ChatMessage message) {

        }

        @Override
        public void onMessageUpdated(@NonNull ChatMessage message) {

        }

        @Override
        public void onSentMessagesRead(@NonNull List<Long> messagesId) {

        }

        @Override
        public void onPurgeRequest() {

        }
    };
}
