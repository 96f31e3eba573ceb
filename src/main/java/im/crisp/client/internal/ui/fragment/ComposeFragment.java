package im.crisp.client.internal.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import im.crisp.client.ChatActivity;
import im.crisp.client.R;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.Channels;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Settings;
import im.crisp.client.internal.data.content.AnimationContent;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.data.content.TextContent;
import im.crisp.client.internal.data.plugins.Plugin;
import im.crisp.client.internal.intent.AttachmentSelectIntent;
import im.crisp.client.internal.intent.AttachmentTakeIntent;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.network.events.inbound.BucketUrlUploadGeneratedEvent;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSearchedEvent;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSuggestedEvent;
import im.crisp.client.internal.network.events.inbound.MediaAnimationListedEvent;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.network.events.outbound.BucketUrlUploadGenerateEvent;
import im.crisp.client.internal.network.rest.AttachmentUploadAsyncTask;
import im.crisp.client.internal.ui.fragment.dialog.AttachmentDialogFragment;
import im.crisp.client.internal.utils.BundleUtils;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.EnvironmentUtils;
import im.crisp.client.internal.utils.FragmentUtils;
import im.crisp.client.internal.utils.MagicTypeListener;
import im.crisp.client.internal.utils.StringUtils;
import im.crisp.client.internal.utils.TextViewUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.markdown.smiley.CrispSmiley;
import im.crisp.common.utils.IntentUtils;
import im.crisp.common.utils.KeyboardUtils;
import im.crisp.common.utils.ThreadUtils;

import java.util.Objects;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * <p>
 * Compose message, uploads attachments and toggle engagement components fragment.
 * </p>
 */
public final class ComposeFragment extends Fragment implements AttachmentUploadAsyncTask.AttachmentUploadListener {

    /**
     * <p>
     * Keys of supported Locales of Crisp’s website.
     * </p>
     */
    private static final List<String> CRISP_WEBSITE_SUPPORTED_LOCALES = Arrays.asList("en", "fr", "de", "es", "fi", "nl", "pt", "tr", "pl", "ru", "zh");

    // Attachment cause errors

    /**
     * <p>
     * Attachment canceled error code.
     * </p>
     */
    private static final int ATTACHMENT_ERROR_CANCELLED = 0;

    /**
     * <p>
     * Attachment launch error code.
     * </p>
     */
    private static final int ATTACHMENT_ERROR_LAUNCH = 1;

    /**
     * <p>
     * Attachment retrieve error code.
     * </p>
     */
    private static final int ATTACHMENT_ERROR_RETRIEVE = 2;

    /**
     * <p>
     * Attachment unsupported error code.
     * </p>
     */
    private static final int ATTACHMENT_ERROR_UNSUPPORTED = 3;

    /**
     * <p>
     * Attachment limit exceeded error code.
     * </p>
     */
    private static final int ATTACHMENT_ERROR_LIMIT_EXCEEDED = 4;

    /**
     * <p>
     * Attachment server error code.
     * </p>
     */
    private static final int ATTACHMENT_ERROR_SERVER = 5;

    // Message cause errors

    /**
     * <p>
     * Message error code.
     * </p>
     * <p>
     * Common code between message and GIF select errors.
     * </p>
     */
    private static final int MESSAGE_ERROR = 6;

    private LinearLayout rootView;
    private View separator;
    private TextInputLayout inputLayout;
    private TextInputEditText inputEditText;
    private MagicTypeListener magicTypeListener;
    private MaterialButton sendButton;
    private MaterialCheckBox smileyCheckbox;
    private LinearLayout attachmentContainer;
    private Button attachmentButton;
    private LinearLayout attachmentProgress;
    private CircularProgressIndicator attachmentProgressIndicator;
    private TextView attachmentProgressText;
    private MaterialCheckBox feedbackCheckbox;
    private Button brandingButton;

    /**
     * <p>
     * Determines whether changing {@code smileyCheckbox} / {@code feedbackCheckbox} state to match UI requirements or not.
     * </p>
     * <p>
     * When set to {@code true}, {@code smileyCheckbox} / {@code feedbackCheckbox}’ checked change listener is bypassed.
     * </p>
     */
    private boolean checkedChangeProgrammatically;

    /**
     * <p>
     * Current AsyncTask performing attachment upload, if any.
     * </p>
     */
    @Nullable
    private AttachmentUploadAsyncTask currentUpload;

    @Nullable
    private ChatMessage sendingMessage;

    @Nullable
    private ActivityResultLauncher<Uri> attachmentTakeIntent;

    // Register Android platform callbacks

    private final ActivityResultLauncher<Integer> attachmentSelectIntent = registerForActivityResult(new AttachmentSelectIntent(), this::onAttachmentSelected);

    // Create Fragment view and children views

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (LinearLayout) layoutInflater.inflate(R.layout.crisp_sdk_fragment_compose, container, false);
        separator = rootView.findViewById(R.id.crisp_sdk_divider);
        inputLayout = rootView.findViewById(R.id.crisp_sdk_compose_input_layout);
        inputEditText = rootView.findViewById(R.id.crisp_sdk_compose_input_edittext);
        inputEditText.setHintTextColor(getResources().getColor(R.color.crisp_sdk_textfield_placeholder));
        sendButton = rootView.findViewById(R.id.crisp_sdk_send);
        smileyCheckbox = rootView.findViewById(R.id.crisp_sdk_smiley_button);
        attachmentContainer = rootView.findViewById(R.id.crisp_sdk_attachment);
        attachmentButton = rootView.findViewById(R.id.crisp_sdk_attachment_button);
        attachmentProgress = rootView.findViewById(R.id.crisp_sdk_attachment_progress);
        attachmentProgressIndicator = rootView.findViewById(R.id.crisp_sdk_attachment_progress_indicator);
        attachmentProgressText = rootView.findViewById(R.id.crisp_sdk_attachment_progress_text);
        feedbackCheckbox = rootView.findViewById(R.id.crisp_sdk_feedback_button);
        brandingButton = rootView.findViewById(R.id.crisp_sdk_branding);
        // Bind UI components
        bindUIListeners(null);
        // Setup theme
        updateTheme(null);
        // Check for pending attachment upload
        final BucketUrlUploadGenerateEvent pendingUpload = DataCache.getInstance(requireContext()).getPendingUpload();
        // A pending upload cached across view recreation restores the progress UI. When the record
        // already has a URL, the text shows "uploading"; otherwise it shows "preparing".
        if (pendingUpload != null) {
            toggleAttachmentProgressBar(true, pendingUpload.getUrl() != null);
        }
        // Register attachment intents
        if (savedInstanceState == null) {
            attachmentTakeIntent = registerForActivityResult(new AttachmentTakeIntent(), this::onAttachmentTaken);
        } else {
            final Uri stateUri = BundleUtils.getParcelable(savedInstanceState, AttachmentTakeIntent.STATE_URI, Uri.class);
            attachmentTakeIntent = registerForActivityResult(new AttachmentTakeIntent(stateUri), this::onAttachmentTaken);
        }
        // Return root view
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register to bus events
        EventBus.getInstance().addListener(eventsListener);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // This saves the camera target Uri under the same key that onCreateView reads back. The
        // launcher is assigned in onCreateView, so this relies on a view having been created
        // first.
        outState.putParcelable(AttachmentTakeIntent.STATE_URI, ((AttachmentTakeIntent) attachmentTakeIntent.getContract()).getUri());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Cancel current attachment upload, if any
        if (currentUpload != null) {
            currentUpload.cancel(true);
            currentUpload = null;
            DataCache.getInstance(requireContext()).clearPendingUpload();
            toggleAttachmentProgressBar(false, false);
        }
        // Clean resources
        EventBus.getInstance().removeListener(eventsListener);
        // The listener is removed before the super call, so no bus events reach a stopped
        // fragment.
        super.onStop();
    }

    /**
     * <p>
     * Assigns event listeners to UI elements component behavior.
     * </p>
     */
    private void bindUIListeners(@Nullable SettingsEvent settings) {

        // Fetch settings, if necessary
        if (settings == null) {
            settings = DataCache.getInstance(requireContext()).getSettings();
        }

        // Setup text field behavior

        final boolean sendMagicType = settings == null || settings.shouldSendMagicTypeExcerpt();
        // The watcher is added only once. Later settings updates just toggle the flag, so repeated
        // calls never stack duplicate text watchers.
        if (magicTypeListener == null) {
            magicTypeListener = new MagicTypeListener(sendButton, sendMagicType);
            inputEditText.addTextChangedListener(magicTypeListener);
        } else {
            magicTypeListener.enableMagicType(sendMagicType);
        }
        inputEditText.setOnKeyListener((v, keyCode, event) -> {
            if (event != null) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (KeyboardUtils.isHardwareKeyboard(v)) {
                        // With a hardware keyboard, a bare Enter sends only when the field is
                        // non-empty, and Shift+Enter inserts a newline. Enter with other
                        // modifiers, or an empty field, falls through and returns false.
                        if (event.hasNoModifiers() && Objects.requireNonNull(inputEditText.getText()).length() > 0) {
                            sendTextMessage();
                            return true;
                        }
                        if (event.isShiftPressed()) {
                            inputEditText.append("\n");
                            return true;
                        }
                    } else {
                        inputEditText.append("\n");
                        return true;
                    }
                }
            }
            return false;
        });

        // Setup send button behavior

        sendButton.setOnClickListener(v -> sendTextMessage());

        // Setup smiley menu behavior

        smileyCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A programmatic toggle consumes the flag exactly once. This click therefore does not
            // echo back to the bus, which would otherwise call toggleMediaSelectionComponent again
            // and flip the box in a loop.
            if (checkedChangeProgrammatically) {
                checkedChangeProgrammatically = false;
            } else {
                EventBus.getInstance().toggleMediaSelectionComponent(true);
            }
        });

        // Setup attachment button behavior

        attachmentButton.setOnClickListener(v -> {
            // The dialog is shown only while the fragment is added, because
            // getParentFragmentManager throws otherwise. The result listener is re-registered with
            // this fragment as the lifecycle owner before each show.
            if (isAdded()) {
                FragmentManager fm = getParentFragmentManager();
                fm.setFragmentResultListener(AttachmentDialogFragment.ATTACHMENT_REQUEST_CODE, this, onAttachmentFilterSelected);
                AttachmentDialogFragment.newInstance().show(fm, null);
            }
        });

        // Setup feedback menu behavior

        feedbackCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // This is the same one-shot flag that the smiley listener uses. Both checkboxes share
            // it, so only one programmatic toggle may be pending at a time.
            if (checkedChangeProgrammatically) {
                checkedChangeProgrammatically = false;
            } else {
                EventBus.getInstance().toggleFeedbackComponent(true);
            }
        });

        // Setup branding button behavior

        brandingButton.setOnClickListener(v -> openBrand());
    }

    /**
     * <p>
     * Tries to send content of the input field as a text message.
     * </p>
     */
    private void sendTextMessage() {
        // The trimmed text is sent. A null result from userChatMessage, for example when the text
        // is rejected, shows the retry error and keeps the input.
        String messageText = StringUtils.trim(Objects.requireNonNull(inputEditText.getText()).toString());
        ChatMessage pendingMessage = ChatMessage.userChatMessage(new TextContent(messageText));
        if (pendingMessage != null) {
            // The message is remembered so that onSendMessage can match the echo and clear the
            // field only for this send.
            sendingMessage = pendingMessage;
            EventBus.getInstance().sendMessage(sendingMessage);
        } else {
            showErrorSnackbar(MESSAGE_ERROR);
        }
    }

    /**
     * <p>
     * Trigger opening Crisp’s website.
     * </p>
     */
    private void openBrand() {
        final Context context = getContext();
        final SettingsEvent settings = DataCache.getInstance().getSettings();
        // Only attempt to open branding when settings are available
        if (context != null && settings != null) {
            final String domain = settings.getDomain();
            final String website = settings.getWebsite();
            // Detect whether current Locale’s language is supported by website or not, and use English as default
            String crispLanguage = null;
            // The first preferred locale found in the supported list wins. With no match, the
            // first entry of the list is used.
            ListIterator<String> preferredLocales = EnvironmentUtils.getPreferredlocales(true).listIterator();
            // The loop stops at the first match, so the user's preference order decides the
            // result.
            while (crispLanguage == null && preferredLocales.hasNext()) {
                String locale = preferredLocales.next();
                if (CRISP_WEBSITE_SUPPORTED_LOCALES.contains(locale)) {
                    crispLanguage = locale;
                }
            }
            if (crispLanguage == null) {
                crispLanguage = CRISP_WEBSITE_SUPPORTED_LOCALES.get(0);
            }
            IntentUtils.openExternalUrl(context, getString(R.string.crisp_sdk_branding_url, crispLanguage, domain, website));
        }
    }

    /**
     * <p>
     * Sets visual elements theme depending on {@code settings} and current {@link Theme.Color}.
     * </p>
     *
     * @param settings Required settings.
     */
    private void updateTheme(@Nullable SettingsEvent settings) {

        final Context context = requireContext();
        final DataCache cache = DataCache.getInstance();

        // Fetch settings, if necessary
        if (settings == null) {
            settings = cache.getSettings();
        }

        final Theme.Color themeColor = Theme.Color.getThemeColor();
        final int color = themeColor.getRegular(context);
        final int colorLight = themeColor.getShade100(context);
        final int colorInverse = themeColor.getReverse(context);
        final int sentBackgroundColor = context.getResources().getColor(R.color.crisp_sdk_chat_form_feedback_checked);

        // Color input field
        TextViewUtils.setCursorColor(inputLayout, color);
        TextViewUtils.setHandlesColor(inputEditText, color);
        inputEditText.setHighlightColor(colorLight);

        // Apply placeholder text
        inputEditText.setHint(Theme.Text.getFormFieldPlaceholder(context, isChatEnabled(settings)));

        // Color send button and accessibility
        sendButton.setBackgroundTintList(ColorUtils.getStatelessColor(color));
        sendButton.setIconTint(ColorUtils.getStatelessColor(colorInverse));
        final String sendText = Theme.Text.getFormSendHint(context);
        sendButton.setContentDescription(sendText);
        TooltipCompat.setTooltipText(sendButton, sendText);

        // Color smiley button and accessibility
        final String smileyText = Theme.Text.getFormSmileyTooltip(context);
        // Checkable tints differ by checked state. The feedback icon uses the fixed sent color
        // instead of the theme color.
        smileyCheckbox.setButtonTintList(ColorUtils.getCheckableIconTint(context, color));
        smileyCheckbox.setContentDescription(smileyText);
        TooltipCompat.setTooltipText(smileyCheckbox, smileyText);

        // Attachment button accessibility
        final String attachText = Theme.Text.getFormAttachTooltip(context);
        attachmentButton.setContentDescription(attachText);
        TooltipCompat.setTooltipText(attachmentButton, attachText);

        // Set up visibility, theme and accessibility for attachment progress indicator (upload status)
        attachmentContainer.setVisibility(isFileTransferEnabled(settings) ? View.VISIBLE : View.GONE);
        attachmentProgressIndicator.setIndicatorColor(color);
        // The track uses the theme color at 20% alpha, so it reads as a faint ring behind the
        // indicator.
        attachmentProgressIndicator.setTrackColor(ColorUtils.addAlpha(color, 0.2f));
        attachmentProgressText.setTextColor(color);

        // Color feedback button and accessibility
        final String feedbackText = Theme.Text.getFormFeedbackTooltip(context);
        feedbackCheckbox.setButtonTintList(ColorUtils.getCheckableIconTint(context, sentBackgroundColor));
        feedbackCheckbox.setContentDescription(feedbackText);
        TooltipCompat.setTooltipText(feedbackCheckbox, feedbackText);

        // Setup branding
        applyBranding(settings);

        // Theme updates also refresh enable state, text and feedback visibility from the cached
        // session.
        updateUI(settings, cache.getSession());
    }

    /**
     * <p>
     * Sets relevant access states on UI elements component depending on {@code settings} and {@code session} states.
     * </p>
     *
     * @param settings Settings.
     * @param session  Session.
     */
    private void updateUI(@Nullable SettingsEvent settings, @Nullable SessionJoinedEvent session) {
        // Enabling is applied before restoring the text. The feedback button is visible only when
        // the session says so.
        setEnabled(isEnabled(settings, session));
        restoreInputText(session);
        feedbackCheckbox.setVisibility(isFeedbackVisible(session) ? View.VISIBLE : View.GONE);
    }

    /**
     * <p>
     * Restores text input field’s content.
     * </p>
     *
     * @param session Current session data.
     */
    private void restoreInputText(@Nullable SessionJoinedEvent session) {

        // Determine current user text field’s content and fetch session’s value
        final Editable currentTextEditable = inputEditText.getText();
        final String currentText = currentTextEditable != null ? currentTextEditable.toString() : "";
        final String sessionText = session != null ? session.getState().getTextArea() : null;

        // Only restore session data on initialization, to avoid overwritten user input
        if (currentText.isEmpty() && sessionText != null && !sessionText.equals(currentText)) {
            inputEditText.setText(sessionText);
        }
    }

    /**
     * <p>
     * Toggles visibility on separator.
     * </p>
     *
     * @param isVisible {@code true} to make separator visible in layout, otherwise {@code false}.
     */
    void toggleSeparator(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the separator's space, so toggling it does not shift
        // the layout.
        separator.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * <p>
     * Returns whether file transfer feature is enabled or not.
     * </p>
     *
     * @param settings Website settings.
     * @return {@code true} if file transfer is enabled on current website, otherwise {@code false}.
     */
    private boolean isFileTransferEnabled(@Nullable SettingsEvent settings) {
        // Null settings hide the attachment entry entirely.
        return settings != null && settings.settings.fileTransfer;
    }

    /**
     * <p>
     * Returns whether feedback button is visible in current conversation or not.
     * </p>
     *
     * @param session Current session data.
     * @return {@code true} if feedback button should be visible, otherwise {@code false}.
     */
    private boolean isFeedbackVisible(@Nullable SessionJoinedEvent session) {
        return session != null && session.getState().isFeedbackButtonDisplayed();
    }

    /**
     * <p>
     * Returns whether Chat is enabled or not.
     * </p>
     *
     * @param settings Settings.
     * @return {@code true} if chat is enabled according to current {@code settings} and current Locale, otherwise {@code false}.
     */
    private boolean isChatEnabled(@Nullable SettingsEvent settings) {
        // Null settings count as disabled. This keeps the composer inert until settings load.
        return settings != null && !settings.isInVacation() && !settings.areLocalesBlocked();
    }

    /**
     * <p>
     * Returns whether user must identify before typing or not.
     * </p>
     *
     * @param session Session data.
     * @return {@code true} when identity is required according to {@code session} for current website, otherwise {@code false}.
     */
    private boolean mustIdentify(@Nullable SessionJoinedEvent session) {
        return session != null && session.mustIdentify();
    }

    /**
     * <p>
     * Returns whether Chat contains a required message or not.
     * </p>
     *
     * @return {@code true} when {@link DataCache#getFirstRequiredMessage()} is not {@code null}, otherwise {@code false}.
     */
    private boolean hasRequiredMessage() {
        return DataCache.getInstance().getFirstRequiredMessage() != null;
    }

    /**
     * <p>
     * Returns whether text field can be accessed or not.
     * </p>
     *
     * @param settings Settings.
     * @param session  Current session data.
     * @return {@code true} if user can interact with text field, otherwise {@code false}.
     */
    private boolean isEnabled(@Nullable SettingsEvent settings, @Nullable SessionJoinedEvent session) {
        // Typing requires chat to be enabled, no pending identity step, and no required message in
        // the cache. Each of these can change as events arrive, so callers recompute it on each
        // event.
        return isChatEnabled(settings) && !mustIdentify(session) && !hasRequiredMessage();
    }

    /**
     * <p>
     * Returns whether debranding is supported or not.
     * </p>
     *
     * @param settings Settings.
     * @return {@code true} when {@code settings} indicates that current Crisp plan supports debranding, otherwise {@code false}.
     */
    private boolean isDebrandingEnabled(@Nullable SettingsEvent settings) {
        return settings != null && settings.hasPlugin(Plugin.DEBRANDING);
    }

    /**
     * <p>
     * Applies branding with internationalization, or hides it if debranding is enabled.
     * </p>
     *
     * @param settings Settings.
     */
    private void applyBranding(@Nullable SettingsEvent settings) {
        // Debranding hides the button. In every other case the text is rebuilt on each theme
        // update.
        if (isDebrandingEnabled(settings)) {
            brandingButton.setVisibility(View.GONE);
        } else {
            final Context context = getContext();
            final SpannableStringBuilder brandingSpan = new SpannableStringBuilder(getString(R.string.crisp_sdk_branding));
            // These fixed character offsets (15–21 bold, 10–15 image) index into the localized
            // branding string. Every translation must be at least 21 characters long and keep this
            // layout, or setSpan throws.
            brandingSpan.setSpan(new StyleSpan(Typeface.BOLD), 15, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Put the Crisp logo “inside” button’s text.
            if (context != null) {
                Drawable brandingLogo = ContextCompat.getDrawable(context, R.drawable.crisp_sdk_branding);
                // An ImageSpan draws nothing unless bounds are set, so the intrinsic size is used.
                brandingLogo.setBounds(0, 0, brandingLogo.getIntrinsicWidth(), brandingLogo.getIntrinsicHeight());
                brandingSpan.setSpan(new ImageSpan(brandingLogo), 10, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            brandingButton.setText(brandingSpan);
            brandingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * <p>
     * Sets whether interface is interactive and visible or not.
     * </p>
     *
     * @param isEnabled {@code true} to consider the view as enabled, otherwise {@code false}.
     */
    private void setEnabled(boolean isEnabled) {
        inputEditText.setEnabled(isEnabled);
        sendButton.setEnabled(isEnabled);
        smileyCheckbox.setEnabled(isEnabled);
        attachmentButton.setEnabled(isEnabled);
        feedbackCheckbox.setEnabled(isEnabled);
        // A disabled composer is dimmed to 25% opacity rather than hidden, so its layout height
        // stays stable.
        rootView.setAlpha(isEnabled ? 1f : 0.25f);
    }

    /**
     * The dialog results FILE_RESULT and PHOTO_RESULT launch the selection contract with different
     * arguments, and CAMERA_RESULT launches the camera. Any other code is ignored.
     */
    private final FragmentResultListener onAttachmentFilterSelected = (requestKey, result) -> {
        final int resultCode = result.getInt(AttachmentDialogFragment.RESULT_EXTRA);
        switch (resultCode) {
            case AttachmentDialogFragment.FILE_RESULT:
                attachmentSelectIntent.launch(AttachmentSelectIntent.SELECT_FILE_REQUEST_CODE);
                break;
            case AttachmentDialogFragment.PHOTO_RESULT:
                attachmentSelectIntent.launch(AttachmentSelectIntent.SELECT_PHOTO_REQUEST_CODE);
                break;
            case AttachmentDialogFragment.CAMERA_RESULT: {
                // Take a picture with the camera
                final ChatActivity activity = (ChatActivity) getActivity();
                if (activity != null) {
                    // A null file Uri means the camera has nowhere to write, so the launch is
                    // refused with an error.
                    Uri tempImageUri = AttachmentTakeIntent.createFile(activity);
                    if (tempImageUri != null) {
                        attachmentTakeIntent.launch(tempImageUri);
                    } else {
                        showErrorSnackbar(ATTACHMENT_ERROR_LAUNCH);
                    }
                }
                break;
            }
        }
    };

    /**
     * <p>
     * Toggles {@code smileyCheckbox}’s state without triggering {@code onCheckedChange} listener.
     * </p>
     *
     * @param status {@code true} to check the {@code smileyCheckbox}, {@code false} otherwise.
     */
    private void toggleSmileyCheckbox(boolean status) {
        // The flag must be raised before setChecked, because setChecked calls the checked change
        // listener synchronously, and that listener clears the flag instead of posting a toggle
        // event. If setChecked leaves the state unchanged, no listener runs and the flag stays
        // raised, so the next user tap is swallowed.
        checkedChangeProgrammatically = true;
        smileyCheckbox.setChecked(status);
    }

    /**
     * <p>
     * Toggles {@code feedbackCheckbox}’s state without triggering {@code onCheckedChange} listener.
     * </p>
     *
     * @param status {@code true} to check the {@code feedbackCheckbox}, {@code false} otherwise.
     */
    private void toggleFeedbackCheckbox(boolean status) {
        checkedChangeProgrammatically = true;
        feedbackCheckbox.setChecked(status);
    }

    private void onAttachmentTaken(Uri data) {
        uploadAttachmentFromUri(data, true);
    }

    private void onAttachmentSelected(Uri data) {
        uploadAttachmentFromUri(data, false);
    }

    private void uploadAttachmentFromUri(Uri data, boolean isFromCamera) {
        // Uri.EMPTY marks a result that returns nothing, and it shows no snackbar. A null Uri, a
        // missing context, an event that cannot be built, or a bus refusal all show the retrieve
        // error instead.
        if (!Uri.EMPTY.equals(data)) {
            if (data != null) {
                final Context context = getContext();
                if (context != null) {
                    final BucketUrlUploadGenerateEvent event = isFromCamera
                            ? BucketUrlUploadGenerateEvent.fromCameraUri(context, data)
                            : BucketUrlUploadGenerateEvent.fromFileUri(context, data);
                    // The progress bar is shown only after the bus accepts the request. A refused
                    // request therefore never leaves the bar stuck.
                    if (event != null && EventBus.getInstance().generateUploadURL(event)) {
                        toggleAttachmentProgressBar(true, false);
                        return;
                    }
                }
            }
            showRetrieveErrorSnackbar();
        }
    }

    /**
     * <p>
     * Shows error Snackbar upon an attachment retrieve cause error.
     * </p>
     */
    private void showRetrieveErrorSnackbar() {
        showErrorSnackbar(ATTACHMENT_ERROR_RETRIEVE);
    }

    /**
     * <p>
     * Shows an error Snackbar depending on passed {@code error}.
     * </p>
     *
     * @param error Error status code.
     */
    private void showErrorSnackbar(int error) {
        // Snackbars are shown only while attached. Errors arriving after detach are dropped
        // silently.
        if (FragmentUtils.isAttached(this)) {
            final Context context = requireContext();
            final Resources resources = getResources();
            final Theme.Color themeColor = Theme.Color.getThemeColor();
            final int color = themeColor.getRegular(context);
            final int colorInverse = themeColor.getReverse(context);

            String text;
            switch (error) {
                case ATTACHMENT_ERROR_CANCELLED:
                    text = resources.getString(R.string.crisp_sdk_attachment_snackbar_error_cancelled);
                    break;
                case ATTACHMENT_ERROR_LAUNCH:
                    text = resources.getString(R.string.crisp_sdk_attachment_snackbar_error_launch);
                    break;
                case ATTACHMENT_ERROR_UNSUPPORTED:
                    text = Theme.Text.getFormAttachAlertQuota(context);
                    break;
                case ATTACHMENT_ERROR_LIMIT_EXCEEDED:
                    text = Theme.Text.getFormAttachAlertSize(context);
                    break;
                case ATTACHMENT_ERROR_SERVER:
                    text = Theme.Text.getFormAttachAlertError(context);
                    break;
                case MESSAGE_ERROR:
                    text = Theme.Text.getMessageErrorRetry(context);
                    break;
                // Retrieve errors and unknown codes share the generic access message.
                case ATTACHMENT_ERROR_RETRIEVE:
                default:
                    text = resources.getString(R.string.crisp_sdk_attachment_snackbar_error_access);
                    break;
            }
            // The snackbar is anchored on the attachment button, so it finds the nearest suitable
            // parent of the compose view.
            Snackbar.make(attachmentButton, text, Snackbar.LENGTH_LONG).setBackgroundTint(color).setTextColor(colorInverse).show();
        }
    }

    /**
     * <p>
     * Toggles attachment operations UI and internal behavior.
     * </p>
     *
     * @param isActive Whether UI activates progress bar or enables attachment button.
     * @param isUpload {@code true} if upload progress is active, {@code false} otherwise.
     */
    private void toggleAttachmentProgressBar(boolean isActive, boolean isUpload) {
        final Context context = requireContext();
        // The text is computed even when hiding, but it is only applied when isActive is true.
        final String text = isUpload ? Theme.Text.getFormAttachUploading(context) : Theme.Text.getFormAttachPreparing(context);
        if (isActive) {
            attachmentProgressText.setText(text);
            attachmentProgress.setVisibility(View.VISIBLE);
            attachmentButton.setVisibility(View.GONE);
        } else {
            attachmentButton.setVisibility(View.VISIBLE);
            attachmentProgress.setVisibility(View.GONE);
        }
    }

    // Handle upload callbacks / listeners

    @Override
    public void onSuccess() {
        // The pending record supplies the file name, MIME type and stored URL for the message. If
        // the record was already cleared, a server error is shown instead.
        final DataCache cache = DataCache.getInstance();
        final BucketUrlUploadGenerateEvent upload = cache.getPendingUpload();
        if (upload != null) {
            ChatMessage fileMessage = ChatMessage.userChatMessage(new FileContent(upload.getName(), upload.getMimeType(), upload.getUrl()));
            if (fileMessage != null) {
                EventBus.getInstance().sendMessage(fileMessage);
            } else {
                showErrorSnackbar(MESSAGE_ERROR);
            }
        } else {
            showErrorSnackbar(ATTACHMENT_ERROR_SERVER);
        }
        // Cleanup runs on every path. The UI toggle is posted to the UI thread because this
        // callback may arrive from the upload task's thread.
        currentUpload = null;
        cache.clearPendingUpload();
        ThreadUtils.runOnUIThread(() -> toggleAttachmentProgressBar(false, false));
    }

    @Override
    public void onError(int status) {
        switch (status) {
            // A 404 is treated as a retrieve problem, and 499 as a cancellation. Every other
            // status shows the generic server error.
            case HttpURLConnection.HTTP_NOT_FOUND:
                showRetrieveErrorSnackbar();
                break;
            case AttachmentUploadAsyncTask.CODE_CANCELLED:
                showErrorSnackbar(ATTACHMENT_ERROR_CANCELLED);
                break;
            default:
                showErrorSnackbar(ATTACHMENT_ERROR_SERVER);
                break;
        }
        Log.d("UPLOAD", "FAILURE: " + status);
        // Cleanup here matches onSuccess, so the attachment button is always restored after a
        // failure.
        currentUpload = null;
        DataCache.getInstance().clearPendingUpload();
        ThreadUtils.runOnUIThread(() -> toggleAttachmentProgressBar(false, false));
    }

    private final EventBus.EventsListener eventsListener = new EventBus.EventsListener() {

        @Override
        public void onConnect() {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void onDisconnect() {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void onError(@NonNull Throwable throwable) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void onSettings(@NonNull SettingsEvent settings) {
            if (FragmentUtils.isAttached(ComposeFragment.this)) {
                // Settings can arrive off the main thread, so the view updates are posted. The
                // theme is applied before listeners are rebound, so the magic type flag follows
                // the new settings.
                ThreadUtils.runOnUIThread(() -> {
                    updateTheme(settings);
                    bindUIListeners(settings);
                });
            }
        }

        @Override
        public void onSessionJoined(@NonNull SessionJoinedEvent session) {
            if (FragmentUtils.isAttached(ComposeFragment.this)) {
                // Settings are read now, off the UI thread, and passed into the posted update.
                // This snapshot, not a later cache value, is used.
                final SettingsEvent settings = DataCache.getInstance(requireContext()).getSettings();
                ThreadUtils.runOnUIThread(() -> updateUI(settings, session));
            }
        }

        @Override
        public void onSendMessage(@NonNull ChatMessage message) {
            // Only the message this fragment sent clears the input. Messages sent from elsewhere
            // leave the typed text untouched.
            if (message.equals(ComposeFragment.this.sendingMessage)) {
                ComposeFragment.this.sendingMessage = null;
                inputEditText.setText(null);
            }
        }

        @Override
        public void onSentMessageDelivered(@NonNull ChatMessage message) {
            if (FragmentUtils.isAttached(ComposeFragment.this)) {
                final DataCache cache = DataCache.getInstance(requireContext());
                // Delivery can clear a required message, so the enable state is recomputed from
                // the cache.
                ThreadUtils.runOnUIThread(() -> setEnabled(isEnabled(cache.getSettings(), cache.getSession())));
            }
        }

        @Override
        public void onSentMessageDeliveryFailed(@NonNull ChatMessage message) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void onSentMessagesRead(@NonNull List<Long> messageIdList) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void onMessageReceived(@NonNull ChatMessage message) {
            if (FragmentUtils.isAttached(ComposeFragment.this)) {
                final DataCache cache = DataCache.getInstance(requireContext());
                // A received message may add a required message, so the enable state is
                // recomputed.
                ThreadUtils.runOnUIThread(() -> setEnabled(isEnabled(cache.getSettings(), cache.getSession())));
            }
        }

        @Override
        public void onMessageDeleted(@NonNull ChatMessage message) {
            if (FragmentUtils.isAttached(ComposeFragment.this)) {
                final DataCache cache = DataCache.getInstance(requireContext());
                ThreadUtils.runOnUIThread(() -> setEnabled(isEnabled(cache.getSettings(), cache.getSession())));
            }
        }

        @Override
        public void onMessageUpdated(@NonNull ChatMessage message) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void onPurgeRequest() {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void onUploadURLGenerated(@NonNull BucketUrlUploadGeneratedEvent event) {
            if (FragmentUtils.isAttached(ComposeFragment.this)) {
                final Context context = requireContext();
                final DataCache cache = DataCache.getInstance(context);
                final BucketUrlUploadGenerateEvent pendingUpload = cache.getPendingUpload();
                // Replies are matched by id. An event for an older or different pending upload is
                // ignored, so a late reply cannot start an upload for the wrong file.
                if (pendingUpload != null && pendingUpload.getId().equals(event.getId())) {
                    int authorizedSize = event.getSizeLimit();
                    final int uploadSize = pendingUpload.getSize();
                    // For the log, the limit is divided by 1000 twice, truncating. For example, 10
                    // 500 000 is logged as 10MB.
                    Log.d("UPLOAD", "(limit: " + (authorizedSize / 1000 / 1000) + "MB," + " resource: " + event.getResourceURL() + ")");
                    // The checks run in a fixed order: unsupported, then size, then URL storage.
                    // Each failure clears the pending upload, so that a later onCreateView does
                    // not show a stale progress bar.
                    if (!event.isSupported()) {
                        ThreadUtils.runOnUIThread(() -> {
                            toggleAttachmentProgressBar(false, false);
                            showErrorSnackbar(ATTACHMENT_ERROR_UNSUPPORTED);
                        });
                        cache.clearPendingUpload();
                    } else if (uploadSize > authorizedSize) {
                        ThreadUtils.runOnUIThread(() -> {
                            toggleAttachmentProgressBar(false, false);
                            showErrorSnackbar(ATTACHMENT_ERROR_LIMIT_EXCEEDED);
                        });
                        cache.clearPendingUpload();
                    } else if (!cache.updatePendingUploadURL(pendingUpload, event.getResourceURL())) {
                        ThreadUtils.runOnUIThread(() -> {
                            toggleAttachmentProgressBar(false, false);
                            showRetrieveErrorSnackbar();
                        });
                        cache.clearPendingUpload();
                    } else {
                        // The progress text switches from preparing to uploading only once the
                        // signed URL is stored and the task is about to start.
                        ThreadUtils.runOnUIThread(() -> toggleAttachmentProgressBar(true, true));
                        // The reference is kept so that onStop can cancel the task. onSuccess and
                        // onError clear it again.
                        currentUpload = new AttachmentUploadAsyncTask(context, pendingUpload.getUri(), event.getSignedURL(), pendingUpload.getMimeType(), uploadSize, ComposeFragment.this);
                        currentUpload.execute();
                    }
                }
            }
        }

        @Override
        public void onHelpdeskArticleSuggested(@NonNull HelpdeskArticleSuggestedEvent event) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void onHelpdeskArticlesSearched(@NonNull HelpdeskArticleSearchedEvent event) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void scrollToLastMessage() {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void focusMessage(@NonNull ChatMessage message) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void focusCompose() {
            if (FragmentUtils.isAttached(ComposeFragment.this)) {
                ThreadUtils.runOnUIThread(() -> inputEditText.requestFocus());
            }
        }

        @Override
        public void focusIdentity(@NonNull Settings.IdentifyMethod method) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void showHelpdesk() {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void openHelpdeskArticle(@NonNull HelpdeskArticleSearchedEvent.Result article) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void openChannels(@NonNull List<Channels.Channel> channels) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void closeChannels() {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void openWebview(@NonNull String tag, @NonNull String url) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void closeWebview() {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void showGallery(@NonNull FileContent file) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void closeGallery() {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void toggleMediaSelectionComponent(boolean isForceClosed) {
            // Only non-forced toggles flip the box. The checkbox's own listener posts with true,
            // so the fragment's own click is not mirrored back and flipped a second time.
            if (!isForceClosed && FragmentUtils.isAttached(ComposeFragment.this)) {
                ThreadUtils.runOnUIThread(() -> toggleSmileyCheckbox(!smileyCheckbox.isChecked()));
            }
        }

        @Override
        public void toggleFeedbackComponent(boolean isForceOpen) {
            // This mirrors the smiley handling. The local listener posts with true, so only
            // toggles that start elsewhere flip this checkbox.
            if (!isForceOpen && FragmentUtils.isAttached(ComposeFragment.this)) {
                ThreadUtils.runOnUIThread(() -> toggleFeedbackCheckbox(!feedbackCheckbox.isChecked()));
            }
        }

        @Override
        public void onSmileySelected(@NonNull CrispSmiley smiley) {
            if (FragmentUtils.isAttached(ComposeFragment.this)) {
                ThreadUtils.runOnUIThread(() -> {
                    // The smiley text is padded with spaces on both sides, so it does not merge
                    // with adjacent words.
                    final String smileyText = String.format(" %s ", smiley.toText());
                    final int start = inputEditText.getSelectionStart();
                    final int end = inputEditText.getSelectionEnd();
                    // This replaces the current selection, or inserts at the caret when the
                    // selection is empty, then closes the picker without posting a toggle.
                    inputEditText.getText().replace(start, end, smileyText);
                    toggleSmileyCheckbox(false);
                });
            }
        }

        @Override
        public void onGIFsListed(@NonNull MediaAnimationListedEvent animations) {
            // STUB: No-op implementation for unused method
        }

        @Override
        public void onGifSelected(@NonNull AnimationContent content) {
            if (FragmentUtils.isAttached(ComposeFragment.this)) {
                // A chosen GIF closes the picker through the flag path, so no toggle event is
                // posted.
                ThreadUtils.runOnUIThread(() -> toggleSmileyCheckbox(false));
            }
        }

        @Override
        public void onGifSelectFailed() {
            if (FragmentUtils.isAttached(ComposeFragment.this)) {
                // GIF failures reuse the generic message error text.
                ThreadUtils.runOnUIThread(() -> showErrorSnackbar(MESSAGE_ERROR));
            }
        }
    };
}
