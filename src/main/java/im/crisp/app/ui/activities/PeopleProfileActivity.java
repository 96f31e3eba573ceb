/*
 * Shows and edits the visitor profile of one conversation. reload reads the conversation from the
 * store, and each answer replaces the held copy and redraws every section through
 * updateConversationUI. The first answer that names a people id also loads the people profile,
 * which drives the notepad and the people part of the data list. Edits are sent to the store at
 * once, and the screen redraws only from the returned conversation or profile, or from event bus
 * updates for the same session or people id. Suggestion sheets for segments and data keys open
 * with their fields' focus, and back closes them first.
 */
package im.crisp.app.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.RequestManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import im.crisp.app.R;
import im.crisp.app.databinding.ActivityPeopleProfileBinding;
import im.crisp.app.databinding.RowProfileMapBinding;
import im.crisp.app.databinding.RowProfileOperatorBinding;
import im.crisp.app.network.bus.PeopleProfileUpdatedEvent;
import im.crisp.app.network.bus.conversation.ConversationUpdatedEvent;
import im.crisp.app.network.serial.body.CrispAPIConversationEmailTranscriptRequestBody;
import im.crisp.app.network.serial.body.CrispAPIConversationMetaUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIPeopleProfileUpdateBody;
import im.crisp.app.network.serial.data.CrispAPIGeolocationData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationParticipant;
import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;
import im.crisp.app.network.serial.reason.CrispAPIConversationAssignReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationEmailTranscriptRequestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationMetaUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationParticipantsSetReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationPurgeRequestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsDataSuggestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsSuggestedSegmentsReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileUpdateReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.adapter.profile.ProfileParticipantAdapter;
import im.crisp.app.ui.adapter.profile.data.ProfileDataAdapter;
import im.crisp.app.ui.adapter.profile.data.ProfileDataSuggestedAdapter;
import im.crisp.app.ui.adapter.profile.segment.ProfileSegmentAdapter;
import im.crisp.app.ui.adapter.profile.segment.ProfileSegmentSuggestedAdapter;
import im.crisp.app.ui.fragments.dialog.ProfileAssignDialogFragment;
import im.crisp.app.ui.fragments.dialog.ProfileEmailTranscriptDialogFragment;
import im.crisp.app.utils.ColorUtils;
import im.crisp.app.utils.EnvironmentUtils;
import im.crisp.app.utils.SnackbarUtils;
import im.crisp.app.utils.StringUtils;
import im.crisp.app.utils.glide.DefaultAvatarTarget;
import im.crisp.app.utils.glide.GlideApp;
import im.crisp.app.utils.glide.OperatorAvatarTarget;
import im.crisp.client.internal.utils.BundleUtils;
import im.crisp.common.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.overlay.Marker;

/**
 * Profile of the visitor of a conversation ("website_id" and "session_id" extras): the
 * conversation's visitor details (name, email, phone, segments, data, participants, assigned
 * operator) and, when the conversation belongs to a people profile, its notepad and people data.
 * Name, email and phone edits go to the conversation, and to the people profile when there is one.
 */
public final class PeopleProfileActivity extends KeyboardAwareActivity implements
        CrispStore.ConversationListener, CrispStore.PeopleProfileListener,
        ProfileDataAdapter.OnDataUpdateListener, ProfileDataSuggestedAdapter.OnSuggestedDatumClickListener,
        ProfileSegmentAdapter.OnSegmentClickListener, ProfileSegmentSuggestedAdapter.OnSuggestedSegmentClickListener,
        ProfileParticipantAdapter.OnRemoveParticipantClickListener {

    /**
     * The same extra keys are put on the intent that opens the pages screen, which reads them
     * under the same names.
     */
    private static final String WEBSITE_ID_EXTRA = "website_id";
    private static final String SESSION_ID_EXTRA = "session_id";

    /**
     * The participant type sent for participants added by email address on this screen.
     */
    private static final String PARTICIPANT_TYPE_EMAIL = "email";

    /**
     * The zoom level the map starts at. The map later re-centres on the visitor's coordinates, but
     * the zoom is not set again.
     */
    private static final double MAP_ZOOM = 10d;

    private ActivityPeopleProfileBinding binding;
    /**
     * Bindings for the map and operator rows, bound by view id in onCreate.
     */
    private RowProfileMapBinding mapBinding;
    private RowProfileOperatorBinding operatorBinding;

    /**
     * One request manager tied to this activity, reused for both the visitor and operator avatar
     * loads.
     */
    private RequestManager glideManager;
    private DefaultAvatarTarget avatarLoader;
    private OperatorAvatarTarget operatorAvatarLoader;
    /**
     * A single marker, created once in initMap and moved to each new coordinate.
     */
    private Marker mapMarker;

    /**
     * Sheets of suggested segments and data keys. Both start hidden, and showBottomsheet expands
     * at most one at a time.
     */
    private BottomSheetBehavior<View> bottomsheetSegments;
    private BottomSheetBehavior<View> bottomsheetData;

    private ProfileSegmentAdapter segmentAdapter;
    private ProfileSegmentSuggestedAdapter segmentSuggestedAdapter;
    private ProfileDataAdapter dataAdapter;
    private ProfileDataSuggestedAdapter dataSuggestedAdapter;
    private ProfileParticipantAdapter participantAdapter;

    private String websiteId;
    private String sessionId;

    /**
     * Null until the store answers. Most edits are ignored while it is null, and every
     * conversation redraw reads from it.
     */
    @Nullable
    private CrispAPIConversationData conversation;
    /**
     * Stays null when the conversation has no people id. In that case people-profile updates are
     * skipped and the notepad is disabled.
     */
    @Nullable
    private CrispAPIPeopleProfileData peopleProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPeopleProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final Intent intent = getIntent();
        websiteId = intent.getStringExtra(WEBSITE_ID_EXTRA);
        sessionId = intent.getStringExtra(SESSION_ID_EXTRA);

        glideManager = GlideApp.with(this);
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The map and operator rows are included without a field of the activity binding.
        mapBinding = RowProfileMapBinding.bind(findViewById(R.id.map));
        operatorBinding = RowProfileOperatorBinding.bind(findViewById(R.id.operator));

        avatarLoader = new DefaultAvatarTarget(binding.avatarImg, binding.avatarShimmer);
        operatorAvatarLoader = new OperatorAvatarTarget(operatorBinding.operatorButtonAssignedAvatar, operatorBinding.operatorButtonAssignedShimmer);

        // The adapters start empty and are filled when the store answers. The suggestion adapters
        // return how many rows they now show, and that count drives the empty views.
        segmentAdapter = new ProfileSegmentAdapter(this);
        binding.segmentsLayout.segmentsRecycler.setAdapter(segmentAdapter);
        segmentSuggestedAdapter = new ProfileSegmentSuggestedAdapter(null, "", this);
        binding.bottomsheetSegments.bottomsheetSegmentsRecycler.setAdapter(segmentSuggestedAdapter);
        dataAdapter = new ProfileDataAdapter(new JsonObject(), new JsonObject(), this);
        binding.dataLayout.dataRecycler.setAdapter(dataAdapter);
        dataSuggestedAdapter = new ProfileDataSuggestedAdapter("", this);
        binding.bottomsheetData.bottomsheetDataRecycler.setAdapter(dataSuggestedAdapter);
        participantAdapter = new ProfileParticipantAdapter(null, this);
        binding.participants.participantsRecycler.setAdapter(participantAdapter);

        bottomsheetSegments = BottomSheetBehavior.from(binding.bottomsheetSegments.getRoot());
        bottomsheetData = BottomSheetBehavior.from(binding.bottomsheetData.getRoot());

        // The map is set up before any store answer can try to move the marker.
        initMap();

        // The back callback must exist before hideBottomsheets runs, because that method changes
        // the callback's enabled flag.
        bindOnBackPressedListener();
        hideBottomsheets();
        bindUIListeners();
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is resumed with the activity and paused before the activity's own pause.
        mapBinding.mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapBinding.mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onKeyboardVisibilityChanged(boolean visible) {
        // The suggestions follow the field being typed in; they go away with the keyboard.
        if (!visible) {
            hideBottomsheets();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void reload() {
        final CrispStore crispStore = CrispStore.getInstance();
        // The conversation answer also triggers the people profile request, in
        // onConversationResolved.
        crispStore.getConversation(websiteId, sessionId, false, this);
        crispStore.getConversationsSuggestedSegments(websiteId, new CrispStore.ConversationsSuggestedSegmentsListener() {
            @Override
            public void onConversationsSuggestedSegmentsListed(@NonNull List<String> segmentsList) {
                // The adapter returns the number of suggestions it now holds. Zero reveals the
                // sheet's empty view.
                updateBottomsheetEmpty(binding.bottomsheetSegments.bottomsheetSegmentsEmpty, segmentSuggestedAdapter.setSuggestedSegments(segmentsList));
            }

            @Override
            public void onConversationsSuggestedSegmentsError(@NonNull CrispAPIConversationsSuggestedSegmentsReason reason) {
                // Nothing to do here
            }
        });
        // Suggested data keys load the same way. On an error, the sheet keeps whatever it showed
        // before.
        crispStore.getConversationsSuggestedData(websiteId, new CrispStore.ConversationsDataSuggestedListener() {
            @Override
            public void onConversationsDataSuggestedListed(@NonNull List<String> dataList) {
                updateBottomsheetEmpty(binding.bottomsheetData.bottomsheetDataEmpty, dataSuggestedAdapter.setSuggestedData(dataList));
            }

            @Override
            public void onConversationsDataSuggestedError(@NonNull CrispAPIConversationsDataSuggestReason reason) {
                // Nothing to do here
            }
        });
    }

    // --------
    // UI
    // --------

    private void initMap() {
        mapBinding.mapView.setTileSource(TileSourceFactory.MAPNIK);
        // Pinch zoom and the zoom buttons are turned off, so the zoom set below stays as it is.
        mapBinding.mapView.setMultiTouchControls(false);
        mapBinding.mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        // A transparent loading background lets the row's own background show while tiles load.
        mapBinding.mapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(Color.TRANSPARENT);
        mapMarker = new Marker(mapBinding.mapView);
        mapMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        mapBinding.mapView.getOverlays().add(mapMarker);
        mapBinding.mapView.getController().setZoom(MAP_ZOOM);
    }

    /**
     * Needs conversation to be set, since several steps read it without a null check. Every
     * section is rebuilt, text fields included, so they show the stored values after each answer
     * or error.
     */
    private void updateConversationUI() {
        updateAvatarUI();
        updateNameUI();
        updateEmailUI();
        updatePhoneUI();
        updateDeviceUI();
        updateSegmentsUI();
        updateDataUI();
        updateParticipantsUI();
        updateOperatorUI();
        updateBlockedUI();
    }

    private void updateAvatarUI() {
        // Clearing the target first stops an earlier, slower load from replacing the new avatar.
        glideManager.clear(avatarLoader);
        glideManager.load(ImageUtils.urlFor(ImageUtils.Type.VISITOR, sessionId, conversation.getVisitorAvatar(), DefaultAvatarTarget.PEOPLE_SIZE))
                .circleCrop()
                .into(avatarLoader);

        // The drawable is mutated before it is tinted, so the colour change does not reach other
        // views that share the same drawable.
        final int color = ColorUtils.getColor(getResources(), conversation.isVisitorOnline() ? R.color.availability_online : R.color.availability_offline);
        ((GradientDrawable) binding.availability.getDrawable().mutate()).setColor(color);
    }

    private void updateNameUI() {
        binding.nameTextinput.setText(getNickname());
    }

    private void updateEmailUI() {
        binding.emailTextinput.setText(getEmail());
        binding.emailVerified.setVisibility(conversation.isVerified() ? View.VISIBLE : View.GONE);
    }

    private void updatePhoneUI() {
        binding.phone.setText(getPhone());
    }

    private void updateDeviceUI() {
        // Time zone, as the visitor's offset from UTC in minutes: 60 reads "UTC+01:00".
        final int timezone = conversation.getVisitorTimezone();
        // Sign and magnitude are split so negative offsets format correctly too. For example, -330
        // gives "UTC-05:30".
        final int offset = Math.abs(timezone);
        binding.timezone.setText(String.format(Locale.ROOT, "UTC%s%02d:%02d", timezone < 0 ? "-" : "+", offset / 60, offset % 60));

        // Locales
        final List<String> rawLocales = conversation.getVisitorRawLocales();
        final List<String> locales = new ArrayList<>();
        // The raw locale list may be missing. With no locales, the row is hidden.
        if (rawLocales != null) {
            for (Locale locale : EnvironmentUtils.toLocales(rawLocales)) {
                locales.add(locale.getDisplayName());
            }
        }
        // Display names are joined with commas. The flag comes from the first raw locale only.
        updateDeviceField(binding.localesLayout, binding.localesEdit, locales.isEmpty() ? null : TextUtils.join(", ", locales));
        if (!locales.isEmpty()) {
            binding.localesLayout.setStartIconDrawable(EnvironmentUtils.getFlagResFromLocale(this, rawLocales.get(0)));
        }

        // Geolocation, also pinned on the map
        final CrispAPIGeolocationData geolocation = conversation.getVisitorGeolocation();
        String place = null;
        if (geolocation != null) {
            final String country = geolocation.getCountry() != null ? EnvironmentUtils.getCountryDisplayName(geolocation.getCountry()) : null;
            // Joins city and country when both exist, and otherwise uses whichever one is present.
            // With neither, place stays null and the row is hidden. For example, city C with
            // country name N reads "C, N".
            place = geolocation.getCity() != null && country != null ? geolocation.getCity() + ", " + country
                    : geolocation.getCity() != null ? geolocation.getCity() : country;
            if (geolocation.getCountry() != null) {
                // The flag lookup takes the country value in lower case.
                binding.geolocationLayout.setStartIconDrawable(EnvironmentUtils.getFlagResFromCountry(this, geolocation.getCountry().toLowerCase(Locale.ROOT)));
            }
        }
        updateDeviceField(binding.geolocationLayout, binding.geolocationEdit, place);
        final GeoPoint coordinates = geolocation != null ? geolocation.getCoordinates() : null;
        // Without coordinates the map row is hidden, and the marker and centre are left where they
        // were.
        mapBinding.map.setVisibility(coordinates != null ? View.VISIBLE : View.GONE);
        if (coordinates != null) {
            mapMarker.setPosition(coordinates);
            mapBinding.mapView.getController().setCenter(coordinates);
        }

        // System
        final String userAgent = conversation.getVisitorUserAgent();
        updateDeviceField(binding.systemLayout, binding.systemEdit, userAgent);
        // The system icon is set even when the user agent is null and the row is hidden.
        binding.systemLayout.setStartIconDrawable(ResourcesCompat.getDrawable(getResources(), EnvironmentUtils.getUserAgentResFromSystem(this, userAgent), getTheme()));

        // The conversation tells no referrer
        binding.referrerLayout.setVisibility(View.GONE);
    }

    /**
     * A null text clears the field and hides its whole row.
     */
    private void updateDeviceField(View layout, EditText editText, @Nullable String text) {
        editText.setText(text);
        layout.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    private void updateSegmentsUI() {
        final List<String> segments = getSegments();
        segmentAdapter.setSegments(segments);
        // The suggestion adapter is told the current segments as well, and its return value drives
        // the empty view.
        updateBottomsheetEmpty(binding.bottomsheetSegments.bottomsheetSegmentsEmpty, segmentSuggestedAdapter.setSegments(segments));
    }

    private void updateDataUI() {
        // Missing objects become empty JsonObjects, so the adapter always gets both the
        // conversation data and the people data.
        final JsonObject conversationData = conversation != null ? conversation.getVisitorData() : null;
        final JsonObject peopleData = peopleProfile != null ? peopleProfile.getData() : null;
        dataAdapter.setData(conversationData != null ? conversationData : new JsonObject(), peopleData != null ? peopleData : new JsonObject());
    }

    private void updateParticipantsUI() {
        // The participants adapter also gets the visitor's email, along with the list.
        participantAdapter.setEmail(getEmail());
        participantAdapter.setParticipants(getParticipants());
    }

    private void updateOperatorUI() {
        // A null assigned user shows the "none" button instead of the operator row.
        final String operatorId = conversation.getAssignedUserId();
        operatorBinding.operatorButtonAssigned.setVisibility(operatorId != null ? View.VISIBLE : View.GONE);
        operatorBinding.operatorButtonNone.setVisibility(operatorId != null ? View.GONE : View.VISIBLE);
        if (operatorId != null) {
            // The operator is fetched on every redraw. The answer fills in only the assigned row's
            // name, availability and avatar.
            CrispStore.getInstance().getOperator(websiteId, operatorId, new CrispStore.OperatorListener() {
                @Override
                public void onOperatorResolved(CrispAPIOperatorData operator) {
                    // A late answer for an operator no longer assigned is dropped.
                    if (conversation != null && operator.getUserId().equals(conversation.getAssignedUserId())) {
                        updateOperatorUI(operator);
                    }
                }

                @Override
                public void onOperatorError(CrispAPIOperatorReason reason) {
                    // Nothing to do here
                }
            });
        }
    }

    private void updateOperatorUI(@NonNull CrispAPIOperatorData operator) {
        operatorBinding.operatorButtonAssignedNickname.setText(operator.getNickname());
        final int color = ColorUtils.getColor(getResources(), operator.isOnline() ? R.color.availability_online : R.color.availability_offline);
        ((GradientDrawable) operatorBinding.operatorButtonAssignedAvailability.getDrawable().mutate()).setColor(color);
        glideManager.clear(operatorAvatarLoader);
        glideManager.load(ImageUtils.urlFor(ImageUtils.Type.OPERATOR, operator.getUserId(), operator.getAvatar(), OperatorAvatarTarget.SIZE))
                .circleCrop()
                .into(operatorAvatarLoader);
    }

    private void updateBlockedUI() {
        // The button offers the opposite of the current state: unblock while blocked, block
        // otherwise.
        binding.unBlockButton.setText(conversation.isVisitorBlocked() ? R.string.people_profile_unblock_button : R.string.people_profile_block_button);
    }

    private void updatePeopleProfileUI() {
        // Both the notepad and the data list depend on the people profile, so both are redrawn.
        updateNotepadUI();
        updateDataUI();
    }

    private void updateNotepadUI() {
        // Editing is allowed only with a people profile, because the notepad is saved to it.
        binding.notepad.notepadEdit.setEnabled(peopleProfile != null);
        binding.notepad.notepadEdit.setText(getNotepad());
    }

    private void updateNotepadButtons() {
        final Editable text = binding.notepad.notepadEdit.getText();
        // Empty and null count as the same value. An empty field against no stored notepad is
        // therefore unchanged, and the buttons appear only when the text really differs from the
        // stored notepad.
        final boolean changed = peopleProfile != null && !Objects.equals(emptyToNull(getNotepad()), emptyToNull(text != null ? text.toString() : null));
        binding.notepad.notepadButtonCancel.setVisibility(changed ? View.VISIBLE : View.GONE);
        binding.notepad.notepadButtonSave.setVisibility(changed ? View.VISIBLE : View.GONE);
    }

    // --------
    // Bottom sheets
    // --------

    private void bindOnBackPressedListener() {
        // Enabled while a suggestions sheet is open, so back closes it first.
        super.onBackPressedListener = new OnBackPressedListener(false, this::hideBottomsheets);
        OnBackPressedDispatcher onBackPressedDispatcher = this.getOnBackPressedDispatcher();
        // Added to the dispatcher once; after that, only its enabled flag changes.
        onBackPressedDispatcher.addCallback(onBackPressedListener);
    }

    private void showBottomsheet(@NonNull BottomSheetBehavior<View> bottomsheet, @NonNull View sheet) {
        // There are only two sheets, so the other one is whichever was not asked for. It is hidden
        // before this one expands.
        final BottomSheetBehavior<View> other = bottomsheet == bottomsheetData ? bottomsheetSegments : bottomsheetData;
        other.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomsheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        onBackPressedListener.setEnabled(true);
        // The placeholder makes room under the content so the field typed in can scroll above the
        // sheet.
        sheet.post(() -> setBottomsheetPlaceholderHeight(sheet.getHeight()));
    }

    private void hideBottomsheets() {
        bottomsheetSegments.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomsheetData.setState(BottomSheetBehavior.STATE_HIDDEN);
        // With both sheets hidden, back goes to the default handling again.
        onBackPressedListener.setEnabled(false);
        // Removes the extra room that was left under the content for a sheet.
        setBottomsheetPlaceholderHeight(0);
    }

    private void setBottomsheetPlaceholderHeight(int height) {
        final View placeholder = binding.bottomsheetPlaceholder;
        // The layout parameters are changed in place, and requestLayout makes the new height take
        // effect.
        placeholder.getLayoutParams().height = height;
        placeholder.requestLayout();
    }

    private void updateBottomsheetEmpty(@NonNull View emptyView, int count) {
        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    // --------
    // UI listeners
    // --------

    @Override
    protected void bindUIListeners() {
        // The parent's listeners are bound first.
        super.bindUIListeners();

        // Each scroll passes the vertical offset to the map row's updateTopMargin.
        binding.scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                mapBinding.map.updateTopMargin(scrollY));

        // Name, email and phone share the same rule of sending on focus loss, each through its own
        // update method.
        bindTextUI(binding.nameTextinput, this::updateNickname);
        bindTextUI(binding.emailTextinput, this::updateEmail);
        bindTextUI(binding.phone, this::updatePhone);
        bindSegmentsUI();
        bindDataUI();
        bindParticipantsUI();
        bindNotepadUI();

        // The pages screen is opened with this screen's website and session ids.
        binding.pages.pagesButton.setOnClickListener(v -> startPagesActivity());
        operatorBinding.operatorButton.setOnClickListener(v -> showAssignDialog());
        binding.emailTranscriptButton.setOnClickListener(v -> showEmailTranscriptDialog());
        binding.unBlockButton.setOnClickListener(v -> toggleBlocked());
        binding.clearButton.setOnClickListener(v -> showClearDialog());

        // An assignment result carries the chosen operator id, which may be null. Other result
        // codes are ignored.
        getSupportFragmentManager().setFragmentResultListener(ProfileAssignDialogFragment.ASSIGN_REQUEST_CODE, this, (requestKey, bundle) -> {
            if (bundle.getInt(ProfileAssignDialogFragment.RESULT_EXTRA) == ProfileAssignDialogFragment.ASSIGNED_RESULT) {
                assignOperator(bundle.getString(ProfileAssignDialogFragment.OPERATOR_ID_EXTRA));
            }
        });
        getSupportFragmentManager().setFragmentResultListener(ProfileEmailTranscriptDialogFragment.EMAIL_TRANSCRIPT_REQUEST_CODE, this, (requestKey, bundle) -> {
            if (bundle.getInt(ProfileEmailTranscriptDialogFragment.RESULT_EXTRA) == ProfileEmailTranscriptDialogFragment.SELECTED_RESULT) {
                // The transcript request body travels in the result bundle as a Serializable.
                requestEmailTranscript(BundleUtils.getSerializable(bundle, ProfileEmailTranscriptDialogFragment.TO_ID_EXTRA, CrispAPIConversationEmailTranscriptRequestBody.class));
            }
        });

        // A tap on the overlay outside the sheets closes them.
        findViewById(R.id.bottomsheet_overlay).setOnClickListener(v -> hideBottomsheets());
    }

    /**
     * The field's value is sent when it loses focus; done on the keyboard drops the focus.
     */
    private void bindTextUI(@NonNull EditText editText, @NonNull TextListener listener) {
        // Nothing is sent until the conversation has loaded. The trimmed text, with empty read as
        // null, is passed to the listener.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && conversation != null) {
                final Editable text = editText.getText();
                listener.onText(emptyToNull(text != null ? text.toString().trim() : null));
            }
        });
        // Done clears focus, which fires the focus listener above and sends the value.
        editText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                editText.clearFocus();
            }

            // Do not consume the event
            return false;
        });
    }

    private void bindSegmentsUI() {
        final EditText segmentsEdit = binding.segmentsLayout.segmentsTextEdit;
        // The sheet follows focus: it opens when the field gains focus, and all sheets close when
        // the field loses it.
        segmentsEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showBottomsheet(bottomsheetSegments, binding.bottomsheetSegments.getRoot());
            } else {
                hideBottomsheets();
            }
        });
        // Each change filters the suggestions by the trimmed text and shows the empty view when
        // none match.
        segmentsEdit.addTextChangedListener(new AfterTextChangedWatcher(s ->
                updateBottomsheetEmpty(binding.bottomsheetSegments.bottomsheetSegmentsEmpty, segmentSuggestedAdapter.filterSegments(s.toString().trim()))));
        segmentsEdit.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                final Editable text = segmentsEdit.getText();
                // Done adds the typed segment; addSegment reports an empty or duplicate one.
                addSegment(text != null ? text.toString().trim() : "");
            }
            // Keeps the keyboard open for the next segment
            return true;
        });
    }

    private void bindDataUI() {
        final EditText keyEdit = binding.dataLayout.dataKey;
        final EditText valueEdit = binding.dataLayout.dataValue;
        // The data-key sheet follows the key field's focus in the same way as the segments sheet.
        keyEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showBottomsheet(bottomsheetData, binding.bottomsheetData.getRoot());
            } else {
                hideBottomsheets();
            }
        });
        // One watcher, shared by both fields, enables the add button only when the key and the
        // value are both non-blank.
        final AfterTextChangedWatcher watcher = new AfterTextChangedWatcher(s ->
                binding.dataLayout.dataButton.setEnabled(getText(keyEdit) != null && getText(valueEdit) != null));
        keyEdit.addTextChangedListener(watcher);
        keyEdit.addTextChangedListener(new AfterTextChangedWatcher(s ->
                updateBottomsheetEmpty(binding.bottomsheetData.bottomsheetDataEmpty, dataSuggestedAdapter.filterData(s.toString().trim()))));
        valueEdit.addTextChangedListener(watcher);
        binding.dataLayout.dataButton.setOnClickListener(v -> {
            if (conversation != null) {
                // The value text is parsed into an Object, which onDataUpdated turns into JSON
                // with Gson.
                onDataUpdated(getText(keyEdit), StringUtils.parseDataValueString(getText(valueEdit)));
                // Both fields are cleared at once, before the store answers.
                keyEdit.setText(null);
                valueEdit.setText(null);
                valueEdit.clearFocus();
            }
        });
    }

    private void bindParticipantsUI() {
        final EditText input = binding.participants.participantsInput;
        // The add button is enabled only while the trimmed text is a valid email.
        input.addTextChangedListener(new AfterTextChangedWatcher(s ->
                binding.participants.participantsButton.setEnabled(StringUtils.isValidEmail(s.toString().trim()))));
        binding.participants.participantsButton.setOnClickListener(v -> {
            if (conversation != null) {
                // A copy is edited, so the held conversation's list stays unchanged until the
                // store answers.
                final List<CrispAPIConversationParticipant> participants = new ArrayList<>(getParticipants());
                final CrispAPIConversationParticipant participant = new CrispAPIConversationParticipant(PARTICIPANT_TYPE_EMAIL, getText(input));
                // contains relies on the participant class's equals. A participant already present
                // is not sent again, but the field is cleared either way.
                if (!participants.contains(participant)) {
                    participants.add(participant);
                    saveParticipants(participants);
                }
                input.setText(null);
            }
        });
    }

    private void bindNotepadUI() {
        final EditText notepadEdit = binding.notepad.notepadEdit;
        // Every edit rechecks whether the notepad differs from the stored one.
        notepadEdit.addTextChangedListener(new AfterTextChangedWatcher(s -> updateNotepadButtons()));
        binding.notepad.notepadButtonCancel.setOnClickListener(v -> {
            // Cancel restores the stored text. The text watcher then finds no change and hides the
            // buttons.
            updateNotepadUI();
            notepadEdit.clearFocus();
        });
        binding.notepad.notepadButtonSave.setOnClickListener(v -> {
            final String notepad = getText(notepadEdit);
            // An emptied notepad is sent as an empty string, not null. Passing the field as the
            // view makes updatePeopleProfile redraw the notepad and report the result.
            updatePeopleProfile(CrispAPIPeopleProfileUpdateBody.updateNotepad(notepad != null ? notepad : ""), notepadEdit);
            notepadEdit.clearFocus();
        });
    }

    private void startPagesActivity() {
        final Intent intent = new Intent(this, PagesActivity.class);
        intent.putExtra(WEBSITE_ID_EXTRA, websiteId);
        intent.putExtra(SESSION_ID_EXTRA, sessionId);
        startActivity(intent);
    }

    private void showAssignDialog() {
        if (conversation != null) {
            // The dialog is given the currently assigned operator id. Its choice comes back
            // through the assign result listener.
            new ProfileAssignDialogFragment(websiteId, conversation.getAssignedUserId()).show(getSupportFragmentManager(), null);
        }
    }

    private void showEmailTranscriptDialog() {
        if (conversation != null) {
            new ProfileEmailTranscriptDialogFragment(getNickname()).show(getSupportFragmentManager(), null);
        }
    }

    private void showClearDialog() {
        if (conversation != null) {
            onAlertDialogShown(new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.people_profile_clear_dialog_title)
                    .setMessage(R.string.people_profile_clear_dialog_message)
                    .setNegativeButton(R.string.people_profile_clear_dialog_cancel, null)
                    .setPositiveButton(R.string.people_profile_clear_dialog_confirm, (dialog, i) -> clearConversation())
                    .show());
        }
    }

    // --------
    // Edits
    // --------

    private void updateNickname(@Nullable String nickname) {
        // Nothing is sent when the value is unchanged, which is what happens on most focus losses.
        if (!Objects.equals(getNickname(), nickname)) {
            // A null or one-character name is refused, and the field is reset to the stored name.
            // For example, "A" is refused and "Al" is sent.
            if (nickname == null || nickname.length() <= 1) {
                SnackbarUtils.showErrorSnackbar(this, binding.nameTextinput, getString(R.string.people_profile_textinput_error_nickname));
                updateNameUI();
            } else {
                // The conversation update reports to the user. The people profile update, if there
                // is one, is silent because its view is null.
                updateConversationMeta(CrispAPIConversationMetaUpdateBody.updateNickname(nickname), binding.nameTextinput);
                updatePeopleProfile(CrispAPIPeopleProfileUpdateBody.updateNickname(nickname), null);
            }
        }
    }

    private void updateEmail(@Nullable String email) {
        if (!Objects.equals(getEmail(), email)) {
            // An empty field arrives here as null and goes through the same check.
            if (!StringUtils.isValidEmail(email)) {
                SnackbarUtils.showErrorSnackbar(this, binding.emailTextinput, getString(R.string.people_profile_textinput_error_email_invalid));
                updateEmailUI();
            } else {
                updateConversationMeta(CrispAPIConversationMetaUpdateBody.updateEmail(email), binding.emailTextinput);
                updatePeopleProfile(CrispAPIPeopleProfileUpdateBody.updateEmail(email), null);
            }
        }
    }

    private void updatePhone(@Nullable String phone) {
        if (!Objects.equals(getPhone(), phone)) {
            // An empty field removes the phone number
            if (phone != null && !StringUtils.isValidCrispPhone(phone)) {
                SnackbarUtils.showErrorSnackbar(this, binding.phone, getString(R.string.people_profile_textinput_error_phone_invalid));
                updatePhoneUI();
            } else {
                // The conversation is updated even with null, which sends the empty phone. The
                // people profile is updated only when there is a number.
                updateConversationMeta(CrispAPIConversationMetaUpdateBody.updatePhone(phone), binding.phone);
                if (phone != null) {
                    updatePeopleProfile(CrispAPIPeopleProfileUpdateBody.updatePhone(phone), null);
                }
            }
        }
    }

    private void addSegment(@NonNull String segment) {
        final EditText segmentsEdit = binding.segmentsLayout.segmentsTextEdit;
        // Works on a copy of the segments, and the whole new list is sent.
        final List<String> segments = new ArrayList<>(getSegments());
        if (segment.isEmpty()) {
            SnackbarUtils.showErrorSnackbar(this, segmentsEdit, getString(R.string.people_profile_textinput_error_segments_empty));
        } else if (segments.contains(segment)) {
            SnackbarUtils.showErrorSnackbar(this, segmentsEdit, getString(R.string.people_profile_textinput_error_segments_exist));
        } else if (conversation != null) {
            // The field is cleared at once; the list on screen changes only when the store
            // answers.
            segments.add(segment);
            segmentsEdit.setText(null);
            updateConversationMeta(CrispAPIConversationMetaUpdateBody.updateSegments(segments), segmentsEdit);
        }
    }

    @Override
    public void onSegmentClick(String segment) {
        // A click on a segment removes it
        if (conversation != null) {
            final List<String> segments = new ArrayList<>(getSegments());
            // Removes the first equal entry from a copy. The held conversation keeps its list
            // until the answer arrives.
            segments.remove(segment);
            updateConversationMeta(CrispAPIConversationMetaUpdateBody.updateSegments(segments), binding.segmentsLayout.segmentsRecycler);
        }
    }

    @Override
    public void onSuggestedSegmentClick(String segment) {
        // A suggested segment goes through the same checks as a typed one.
        addSegment(segment);
    }

    @Override
    public void onSuggestedDatumClick(String datum) {
        binding.dataLayout.dataKey.setText(datum);
        // Moving focus to the value field takes it off the key field, whose focus listener then
        // closes the data sheet.
        binding.dataLayout.dataValue.requestFocus();
    }

    /**
     * A key of the people data (not overridden by the conversation) is saved in the people data;
     * any other key in the conversation's data.
     */
    @Override
    public void onDataUpdated(String key, Object value) {
        final boolean isPeopleData = isPeopleDataKey(key);
        final JsonObject data = copyData(isPeopleData);
        data.add(key, new Gson().toJsonTree(value));
        saveData(data, isPeopleData);
    }

    @Override
    public void onDataRemoveClicked(String key) {
        final boolean isPeopleData = isPeopleDataKey(key);
        final JsonObject data = copyData(isPeopleData);
        data.remove(key);
        saveData(data, isPeopleData);
    }

    private boolean isPeopleDataKey(@NonNull String key) {
        final JsonObject conversationData = conversation != null ? conversation.getVisitorData() : null;
        final JsonObject peopleData = peopleProfile != null ? peopleProfile.getData() : null;
        // A key counts as people data only when the people data holds it and the conversation data
        // does not. For example, a key present in both goes to the conversation, a key only in the
        // people data goes to the people profile, and a new key goes to the conversation.
        return peopleData != null && peopleData.has(key) && (conversationData == null || !conversationData.has(key));
    }

    @NonNull
    private JsonObject copyData(boolean isPeopleData) {
        // The stored object is deep-copied, so the held data stays as it was if the save fails. A
        // true flag implies a people profile exists, since isPeopleDataKey checks for one.
        final JsonObject data = isPeopleData ? peopleProfile.getData() : conversation.getVisitorData();
        return data != null ? data.deepCopy() : new JsonObject();
    }

    private void saveData(@NonNull JsonObject data, boolean isPeopleData) {
        final View view = binding.dataLayout.dataRecycler;
        if (isPeopleData) {
            // People data is saved through its own store call, not the conversation meta update.
            CrispStore.getInstance().updatePeopleData(websiteId, peopleProfile, data, new CrispStore.PeopleDataUpdateListener() {
                @Override
                public void onPeopleDataUpdated(CrispAPIPeopleProfileData newProfile) {
                    // The returned profile replaces the held one, so later data edits start from
                    // the saved state.
                    peopleProfile = newProfile;
                    updateDataUI();
                    SnackbarUtils.showChangeSuccessSnackbar(PeopleProfileActivity.this, view);
                }

                @Override
                public void onPeopleDataUpdateError(CrispAPIPeopleDataUpdateReason reason) {
                    // On failure the list is redrawn from the unchanged held data, which drops the
                    // attempted change.
                    updateDataUI();
                    SnackbarUtils.showChangeFailureSnackbar(PeopleProfileActivity.this, view);
                }
            });
        } else {
            // Conversation data goes through the common meta update, which redraws the whole
            // conversation.
            updateConversationMeta(CrispAPIConversationMetaUpdateBody.updateData(data), view);
        }
    }

    @Override
    public void onRemoveParticipantClicked(CrispAPIConversationParticipant participant) {
        if (conversation != null) {
            // Removes the first equal participant from a copy and sends the whole list.
            final List<CrispAPIConversationParticipant> participants = new ArrayList<>(getParticipants());
            participants.remove(participant);
            saveParticipants(participants);
        }
    }

    private void saveParticipants(@NonNull List<CrispAPIConversationParticipant> participants) {
        final View view = binding.participants.participantsRecycler;
        CrispStore.getInstance().setConversationParticipants(conversation, participants, new CrispStore.ConversationParticipantsSetListener() {
            @Override
            public void onConversationParticipantsSet(@NonNull CrispAPIConversationData newConversation) {
                // Only the participants section is redrawn after this answer.
                conversation = newConversation;
                updateParticipantsUI();
                SnackbarUtils.showChangeSuccessSnackbar(PeopleProfileActivity.this, view);
            }

            @Override
            public void onConversationParticipantsSetError(@NonNull CrispAPIConversationParticipantsSetReason reason) {
                SnackbarUtils.showErrorSnackbar(PeopleProfileActivity.this, view, getString(R.string.people_profile_textinput_error_participant));
            }
        });
    }

    private void assignOperator(@Nullable String operatorId) {
        if (conversation != null) {
            final View view = operatorBinding.operatorButton;
            CrispStore.getInstance().assignConversation(conversation, operatorId, new CrispStore.ConversationAssignListener() {
                @Override
                public void onConversationAssigned(CrispAPIConversationData newConversation) {
                    // Only the operator row is redrawn, which fetches the new operator's details.
                    conversation = newConversation;
                    updateOperatorUI();
                    SnackbarUtils.showChangeSuccessSnackbar(PeopleProfileActivity.this, view);
                }

                @Override
                public void onConversationAssignError(CrispAPIConversationAssignReason reason) {
                    SnackbarUtils.showChangeFailureSnackbar(PeopleProfileActivity.this, view);
                }
            });
        }
    }

    private void requestEmailTranscript(@Nullable CrispAPIConversationEmailTranscriptRequestBody body) {
        // A missing body in the dialog result is ignored.
        if (conversation != null && body != null) {
            final View view = binding.emailTranscriptButton;
            CrispStore.getInstance().requestEmailTranscript(conversation, body, new CrispStore.ConversationEmailTranscriptRequestListener() {
                @Override
                public void onConversationEmailTranscriptRequested(@NonNull CrispAPIConversationData crispAPIConversationData) {
                    SnackbarUtils.showSuccessSnackbar(PeopleProfileActivity.this, view, getString(R.string.people_profile_email_transcript_snackbar_success));
                }

                @Override
                public void onConversationEmailTranscriptError(@NonNull CrispAPIConversationEmailTranscriptRequestReason reason) {
                    SnackbarUtils.showErrorSnackbar(PeopleProfileActivity.this, view, getString(R.string.people_profile_email_transcript_snackbar_error));
                }
            });
        }
    }

    private void toggleBlocked() {
        // The answer comes back as a conversation update (BLOCKED) through the event bus.
        if (conversation != null) {
            CrispStore.getInstance().blockConversation(conversation, !conversation.isVisitorBlocked());
        }
    }

    private void clearConversation() {
        final View view = binding.clearButton;
        // Reached only from the confirm button of showClearDialog, which checks for a conversation
        // first. The answer only shows a snackbar; the screen is not redrawn.
        CrispStore.getInstance().requestPurgeConversation(conversation, new CrispStore.ConversationRequestPurgeListener() {
            @Override
            public void onConversationPurgeRequested() {
                SnackbarUtils.showSuccessSnackbar(PeopleProfileActivity.this, view, getString(R.string.people_profile_clear_snackbar_success));
            }

            @Override
            public void onConversationPurgeRequestError(@NonNull CrispAPIConversationPurgeRequestReason reason) {
                SnackbarUtils.showErrorSnackbar(PeopleProfileActivity.this, view, getString(R.string.people_profile_clear_snackbar_failure));
            }
        });
    }

    private void updateConversationMeta(@NonNull CrispAPIConversationMetaUpdateBody body, @NonNull View view) {
        // Shared by every conversation edit. The view only decides where the snackbar is anchored.
        CrispStore.getInstance().updateConversationMeta(conversation, body, new CrispStore.ConversationMetaUpdateListener() {
            @Override
            public void onConversationMetaUpdated() {
                // Nothing to do here: this form is for a conversation not held here
            }

            @Override
            public void onConversationMetaUpdated(@NonNull CrispAPIConversationData newConversation) {
                // The returned conversation is kept, so the next edit starts from the saved state.
                // The whole screen redraws, including fields the user did not change.
                conversation = newConversation;
                updateConversationUI();
                SnackbarUtils.showChangeSuccessSnackbar(PeopleProfileActivity.this, view);
            }

            @Override
            public void onConversationMetaUpdateError(@NonNull CrispAPIConversationMetaUpdateReason reason) {
                // The field goes back to the stored value
                updateConversationUI();
                SnackbarUtils.showErrorSnackbar(PeopleProfileActivity.this, view, reason.getLocalized(PeopleProfileActivity.this));
            }
        });
    }

    /**
     * Does nothing when the conversation has no people profile.
     *
     * @param view where a change of the profile alone (the notepad) reports, or null when the
     *             conversation's update already reports
     */
    private void updatePeopleProfile(@NonNull CrispAPIPeopleProfileUpdateBody body, @Nullable View view) {
        if (peopleProfile != null) {
            CrispStore.getInstance().updatePeopleProfile(websiteId, peopleProfile, body, new CrispStore.PeopleProfileUpdateListener() {
                @Override
                public void onPeopleProfileUpdated(CrispAPIPeopleProfileData newProfile) {
                    peopleProfile = newProfile;
                    // With a null view, the conversation update already redraws and reports, so
                    // this answer only stores the new profile.
                    if (view != null) {
                        updateNotepadUI();
                        SnackbarUtils.showChangeSuccessSnackbar(PeopleProfileActivity.this, view);
                    }
                }

                @Override
                public void onPeopleProfileUpdateError(CrispAPIPeopleProfileUpdateReason reason) {
                    if (view != null) {
                        SnackbarUtils.showErrorSnackbar(PeopleProfileActivity.this, view, reason.getLocalized(PeopleProfileActivity.this));
                    }
                }
            });
        }
    }

    // --------
    // Values
    // --------

    @Nullable
    private String getNickname() {
        // Like the getters below, this returns null while no conversation is held.
        return conversation != null ? conversation.getVisitorNickname() : null;
    }

    @Nullable
    private String getEmail() {
        return conversation != null ? conversation.getVisitorEmail() : null;
    }

    @Nullable
    private String getPhone() {
        return conversation != null ? conversation.getVisitorPhone() : null;
    }

    @NonNull
    private List<String> getSegments() {
        final List<String> segments = conversation != null ? conversation.getConversationSegments() : null;
        // Falls back to a fresh empty list, never null, so callers can copy and edit it.
        return segments != null ? segments : new ArrayList<>(0);
    }

    @NonNull
    private List<CrispAPIConversationParticipant> getParticipants() {
        final List<CrispAPIConversationParticipant> participants = conversation != null ? conversation.getParticipants() : null;
        return participants != null ? participants : new ArrayList<>(0);
    }

    @Nullable
    private String getNotepad() {
        // Null without a profile or without a stored notepad. updateNotepadButtons compares the
        // field against this value.
        return peopleProfile != null ? peopleProfile.getNotepad() : null;
    }

    @Nullable
    private static String getText(@NonNull EditText editText) {
        final Editable text = editText.getText();
        // The text is trimmed and blank text is read as null. Callers test for null to know a
        // field is empty.
        return text != null ? emptyToNull(text.toString().trim()) : null;
    }

    @Nullable
    private static String emptyToNull(@Nullable String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    // --------
    // Store
    // --------

    @Override
    public void onConversationResolved(CrispAPIConversationData newConversation) {
        conversation = newConversation;
        updateConversationUI();

        final String peopleId = newConversation.getPeopleId();
        // The people profile is fetched only while none is held, so repeated conversation answers
        // do not ask again. Without a people id, the notepad is drawn disabled and empty.
        if (peopleId != null && peopleProfile == null) {
            CrispStore.getInstance().getPeopleProfile(websiteId, peopleId, this);
        } else if (peopleId == null) {
            updateNotepadUI();
        }
    }

    @Override
    public void onConversationError(CrispAPIConversationReason reason) {
        // Nothing to do here
    }

    @Override
    public void onPeopleProfileResolved(CrispAPIPeopleProfileData newProfile) {
        peopleProfile = newProfile;
        updatePeopleProfileUI();
    }

    @Override
    public void onPeopleProfileError(CrispAPIPeopleProfileReason reason) {
        // Nothing to do here
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationUpdated(ConversationUpdatedEvent event) {
        final CrispAPIConversationData updated = event.getConversation();
        // Updates for other sessions are ignored. A matching update is taken whole and redraws
        // every section.
        if (sessionId.equals(updated.getSessionId())) {
            conversation = updated;
            updateConversationUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPeopleProfileUpdated(PeopleProfileUpdatedEvent event) {
        // Only a profile that is already loaded is replaced; with none held, the event is ignored.
        if (peopleProfile != null && peopleProfile.getPeopleId().equals(event.getProfile().getPeopleId())) {
            peopleProfile = event.getProfile();
            updatePeopleProfileUI();
        }
    }

    /**
     * Receives a text field's final value, trimmed and with empty read as null.
     */
    private interface TextListener {
        void onText(@Nullable String text);
    }

    /**
     * A {@link TextWatcher} for the text once changed.
     */
    private static final class AfterTextChangedWatcher implements TextWatcher {

        private final AfterTextChangedListener listener;

        private AfterTextChangedWatcher(@NonNull AfterTextChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            listener.afterTextChanged(s);
        }
    }

    /**
     * The lambda target for AfterTextChangedWatcher, called with the editable after each change.
     */
    private interface AfterTextChangedListener {
        void afterTextChanged(@NonNull Editable s);
    }
}
