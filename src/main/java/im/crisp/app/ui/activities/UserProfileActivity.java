/*
 * Lets a signed-in user edit their own account: name, email, phone, password, avatar, two-factor
 * sign-in and account deletion. onCreate binds the views and listeners, then reload asks the
 * shared store for the profile and the availability status, and the answers come back through the
 * listener callbacks this class implements. The profile field is the one source for every getter
 * and is replaced by each successful server reply; most replies refresh only the widget they
 * affect. Name and phone fields commit when they lose focus, while email, password, two-factor
 * disabling and deletion each pass through a confirmation dialog and then a password dialog before
 * the store is called. The avatar bottom sheet leads to a camera or picker launcher whose result
 * is uploaded under a progress ring.
 */
package im.crisp.app.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.crisp.app.R;
import im.crisp.app.intent.AttachmentSelectIntent;
import im.crisp.app.intent.AttachmentTakeIntent;
import im.crisp.app.network.bus.bucket.BucketURLErrorEvent;
import im.crisp.app.network.serial.body.CrispAPIBucketURLGenerateBody;
import im.crisp.app.network.serial.body.CrispAPIUserProfileUpdateBody;
import im.crisp.app.network.serial.data.CrispAPIAvailabilityStatusData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.reason.CrispAPIAvailabilityStatusReason;
import im.crisp.app.network.serial.reason.CrispAPIUserAccountDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenUnconfigureReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.fragments.dialog.tfa.TFAEnableBottomSheetDialogFragment;
import im.crisp.app.ui.views.FocusedTextInputEditText;
import im.crisp.app.utils.AmplitudeWrapper;
import im.crisp.app.utils.ColorUtils;
import im.crisp.app.utils.EnvironmentUtils;
import im.crisp.app.utils.ProgressBarUtils;
import im.crisp.app.utils.SnackbarUtils;
import im.crisp.app.utils.StringUtils;
import im.crisp.app.utils.glide.DefaultAvatarTarget;
import im.crisp.app.utils.glide.GlideApp;
import im.crisp.client.internal.utils.BundleUtils;
import im.crisp.common.utils.ImageUtils;
import im.crisp.common.utils.IntentUtils;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the three store listener interfaces so that reload, the token check and the fragment
 * result handler can pass this activity itself as the callback target.
 */
public final class UserProfileActivity extends KeyboardAwareActivity
        implements CrispStore.UserProfileListener, CrispStore.AvailabilityListener, CrispStore.UserTokenListener {

    /**
     * Bundle key under which the last loaded profile survives recreation, so the getters have data
     * again before reload answers.
     */
    private static final String STATE_PROFILE = "im.crisp.app.ui.activities.UserProfileActivity.STATE_PROFILE";

    /**
     * Page opened by the help button through IntentUtils.openExternalUrl.
     */
    private static final String HELP_URL = "https://help.example/en/article/how-to-edit-my-profile-and-add-a-profile-picture-eeezs4/";

    private NestedScrollView scrollView;
    private ObjectAnimator avatarProgressAnimator;
    private RequestManager glideManager;
    private DefaultAvatarTarget avatarLoader;
    private ProgressBar avatarProgress;
    private AppCompatImageView availabilityImgView;
    private AppCompatImageView flagImgView;
    private MaterialButton avatarButton;
    private TextInputEditText firstnameEditText;
    private TextInputEditText lastnameEditText;
    private TextInputLayout emailLayoutText;
    private TextInputEditText emailEditText;
    private TextInputEditText phoneEditText;
    private TextInputLayout passwordLayoutText;
    private MaterialButton passwordButton;
    private TextInputEditText passwordEditText;
    private LinearLayoutCompat tfaEnableLayout;
    private MaterialButton tfaEnableButton;
    private MaterialTextView tfaEnableHint;
    private MaterialButton tfaDisableButton;
    private MaterialButton helpButton;
    private MaterialButton deleteButton;

    private View bottomsheetOverlay;
    /**
     * Behaviour of the avatar source sheet; its HIDDEN state also decides whether the back
     * callback is enabled.
     */
    private BottomSheetBehavior<LinearLayout> bottomsheetAttachment;

    private AppCompatButton bottomsheetAttachmentTakePhotoButton;
    private AppCompatButton bottomsheetAttachmentSelectPhotoButton;

    /**
     * Last transformed offset seen by updateBottomsheetOverlay, kept so overlay visibility changes
     * only when the value crosses zero.
     */
    private float previousSlideOffset = 0f;

    /**
     * Camera launcher, assigned in onCreate rather than here because its contract must be rebuilt
     * with the file Uri restored from the saved state.
     */
    private ActivityResultLauncher<Uri> attachmentTakeIntent;
    /**
     * Picker launcher registered at construction, before the activity is started as the result API
     * requires; its result goes to onAttachmentSelected.
     */
    private final ActivityResultLauncher<Integer> attachmentSelectIntent = registerForActivityResult(new AttachmentSelectIntent(), this::onAttachmentSelected);

    /**
     * Current profile, null until the first load or restore; the getters return null while it is
     * unset.
     */
    private CrispAPIUserProfileData profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        glideManager = GlideApp.with(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        scrollView = findViewById(R.id.scroll);

        ShimmerFrameLayout avatarShimmer = findViewById(R.id.avatar_shimmer);
        AppCompatImageView avatarImg = findViewById(R.id.avatar_img);
        avatarLoader = new DefaultAvatarTarget(avatarImg, avatarShimmer);

        avatarProgress = findViewById(R.id.avatar_progress);
        avatarProgressAnimator = ProgressBarUtils.createProgressBarAnimation(avatarProgress);

        availabilityImgView = findViewById(R.id.availability);
        flagImgView = findViewById(R.id.flag);

        avatarButton = findViewById(R.id.avatar_button);

        firstnameEditText = findViewById(R.id.firstname_textinput);
        lastnameEditText = findViewById(R.id.lastname_textinput);
        emailLayoutText = findViewById(R.id.email_text_layout);
        // A single-entry ColorStateList with an empty state set matches every state, so the
        // spinner that toggleEmailProgressBar puts in the end icon is always drawn blue.
        emailLayoutText.setEndIconTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{ColorUtils.getColor(getResources(), R.color.primary_blue_1)}));
        emailEditText = findViewById(R.id.email_text_edit);
        phoneEditText = findViewById(R.id.phone_textinput);

        passwordLayoutText = findViewById(R.id.password_text_layout);
        passwordEditText = findViewById(R.id.password_text_edit);
        passwordButton = findViewById(R.id.password_button);

        tfaEnableLayout = findViewById(R.id.tfa_enable);
        tfaEnableButton = findViewById(R.id.tfa_enable_button);
        tfaEnableHint = findViewById(R.id.tfa_enable_hint);
        tfaDisableButton = findViewById(R.id.tfa_disable_button);
        helpButton = findViewById(R.id.help_button);
        deleteButton = findViewById(R.id.delete_button);

        bottomsheetOverlay = findViewById(R.id.bottomsheet_overlay);
        bottomsheetAttachment = BottomSheetBehavior.from(findViewById(R.id.bottomsheet_attachment));
        LinearLayoutCompat bottomsheetAttachmentTakePhotoLayout = findViewById(R.id.bottomsheet_attachment_take_photo);
        bottomsheetAttachmentTakePhotoButton = findViewById(R.id.bottomsheet_attachment_take_photo_button);
        bottomsheetAttachmentSelectPhotoButton = findViewById(R.id.bottomsheet_attachment_select_photo_button);
        LinearLayoutCompat bottomsheetAttachmentSelectFileLayout = findViewById(R.id.bottomsheet_attachment_select_file);

        // The take-photo row is shown only when the device reports some camera.
        boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        bottomsheetAttachmentTakePhotoLayout.setVisibility(hasCamera ? View.VISIBLE : View.GONE);

        // When the take-photo row is gone, the select-photo button becomes the first row and gets
        // the rounded ripple background; otherwise it uses the plain theme ripple resolved here.
        TypedValue attr = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, attr, true);
        bottomsheetAttachmentSelectPhotoButton.setBackgroundResource(hasCamera ? attr.resourceId : R.drawable.bottomsheet_rounded_ripple);

        // Picking an arbitrary file is not offered for avatars, so that row is hidden on every
        // launch.
        bottomsheetAttachmentSelectFileLayout.setVisibility(View.GONE);

        // Registration runs on every create, since launchers must exist before the activity
        // starts. After recreation the camera contract is rebuilt with the Uri of the file it was
        // writing to, so a photo taken while the activity was destroyed can still be uploaded.
        if (savedInstanceState == null) {
            attachmentTakeIntent = registerForActivityResult(new AttachmentTakeIntent(), this::onAttachmentTaken);
        } else {
            profile = BundleUtils.getSerializable(savedInstanceState, STATE_PROFILE, CrispAPIUserProfileData.class);

            Uri uri = BundleUtils.getParcelable(savedInstanceState, "im.crisp.app.intent.AttachmentTakeIntent.STATE_URI", Uri.class);
            attachmentTakeIntent = registerForActivityResult(new AttachmentTakeIntent(uri), this::onAttachmentTaken);
        }

        // The back callback must exist before hideBottomsheet runs, because hiding the sheet
        // disables that callback.
        bindOnBackPressedListener();
        // With checkHidden true, the state is set only if the sheet is not already hidden.
        hideBottomsheet(true);
        bindUIListeners();
        // Answers arrive later in onUserProfileResolved and onAvailabilityResolved; until then the
        // fields stay as inflated.
        reload();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The profile may still be null here if nothing has loaded yet.
        outState.putSerializable(STATE_PROFILE, profile);

        // The camera contract holds the Uri of the output file; saving it lets onCreate rebuild
        // the contract after recreation.
        AttachmentTakeIntent contract = (AttachmentTakeIntent) attachmentTakeIntent.getContract();
        Uri attachmentUri = contract.getUri();
        outState.putParcelable("im.crisp.app.intent.AttachmentTakeIntent.STATE_URI", attachmentUri);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onKeyboardVisibilityChanged(boolean visible) {
        // When the keyboard shows or hides, a focused password field is scrolled back into view so
        // its change button stays reachable.
        updatePasswordScroll();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Going through the dispatcher lets the bottom-sheet callback, when enabled, close the
            // sheet first; only when it is disabled does the default back behaviour leave the
            // screen.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Full refresh of every profile widget. It needs profile non-null, because the avatar and
     * locale updates read it directly. The phone is read once and shared by the phone field and
     * the two-factor section.
     */
    private void updateProfileUI() {
        updateAvatarUI(false);
        updateLocaleUI();
        updateFirstnameUI();
        updateLastnameUI();
        updateEmailUI();
        String phone = getPhone();
        updatePhoneUI(phone);
        updateTFAUI(phone);
    }

    private void updateAvatarUI(boolean cleared) {
        // Any pending load into the avatar target is cancelled first, so an older request cannot
        // finish after the new state is set.
        glideManager.clear(avatarLoader);

        if (cleared) {
            avatarLoader.clear();
        } else {
            // Builds the avatar address from user id and avatar value at the default visitor size
            // and crops it to a circle; profile must not be null.
            glideManager.load(ImageUtils.urlFor(ImageUtils.Type.OPERATOR, profile.getUserId(), profile.getAvatar(), DefaultAvatarTarget.VISITOR_SIZE))
                    .circleCrop()
                    .into(avatarLoader);
        }
    }

    /**
     * Starting clears the avatar image under the spinning ring; stopping hides the ring and
     * reloads the avatar from profile, so callers must store the new profile before passing false.
     */
    private void toggleAvatarProgressBar(boolean start) {
        if (start) {
            updateAvatarUI(true);

            avatarProgress.setVisibility(View.VISIBLE);
            avatarProgressAnimator.start();
        } else {
            avatarProgress.setVisibility(View.GONE);
            avatarProgressAnimator.end();

            updateAvatarUI(false);
        }
    }

    private void updateAvailabilityUI(@NonNull CrispAPIAvailabilityStatusData statusData) {
        Resources resources = getResources();

        int availabilityColor;
        // AWAY and ONLINE get their own colours; any other status shows the offline colour.
        switch (statusData.getStatus()) {
            case AWAY:
                availabilityColor = ColorUtils.getColor(resources, R.color.availability_away);
                break;
            case ONLINE:
                availabilityColor = ColorUtils.getColor(resources, R.color.availability_online);
                break;
            default:
                availabilityColor = ColorUtils.getColor(resources, R.color.availability_offline);
                break;
        }
        ((GradientDrawable) availabilityImgView.getDrawable().mutate()).setColor(availabilityColor);
    }

    private void updateLocaleUI() {
        // The profile locale string is mapped to a flag drawable resource, which Glide then crops
        // into a circle.
        glideManager.load(ResourcesCompat.getDrawable(getResources(), EnvironmentUtils.getFlagResFromLocale(this, profile.getLocaleString()), getTheme()))
                .circleCrop()
                .into(flagImgView);
    }

    private void updateFirstnameUI() {
        firstnameEditText.setText(getFirstname());
    }

    private void updateLastnameUI() {
        lastnameEditText.setText(getLastname());
    }

    private void updateEmailUI() {
        emailEditText.setText(getEmail());
    }

    private void toggleEmailProgressBar(boolean start) {
        // True puts an animated spinner in the end icon; false removes the end icon entirely,
        // leaving only the tint set in onCreate.
        updateEndIcon(emailLayoutText, start);
    }

    /**
     * The password end icon is normally the show/hide toggle. Starting swaps in a blue spinner;
     * stopping sets a grey tint and restores the toggle mode instead of clearing the icon as
     * updateEndIcon(false) would.
     */
    private void togglePasswordProgressBar(boolean start) {
        if (start) {
            updateEndIcon(passwordLayoutText, true);
            passwordLayoutText.setEndIconTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{ColorUtils.getColor(getResources(), R.color.primary_blue_1)}));
        } else {
            passwordLayoutText.setEndIconTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{ColorUtils.getColor(getResources(), R.color.secondary_grey_5)}));
            // Restore the show/hide password toggle
            passwordLayoutText.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        }
    }

    /**
     * The theme's small indeterminate drawable is started through Animatable before it is set as
     * the custom end icon.
     */
    private void updateEndIcon(TextInputLayout layout, boolean start) {
        Drawable endIcon;
        if (start) {
            endIcon = getProgressBarDrawable();
            Animatable endIconAnimatable = (Animatable) endIcon;
            endIconAnimatable.start();

            layout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            layout.setEndIconDrawable(endIcon);
        } else {
            layout.setEndIconMode(TextInputLayout.END_ICON_NONE);
            layout.setEndIconDrawable(null);
        }
    }

    private void updatePhoneUI(String phone) {
        phoneEditText.setText(phone);
    }

    /**
     * With a token configured only the disable button shows. Otherwise the enable row shows, its
     * button enabled only when a phone exists and its hint shown only when none does. Example: no
     * token and phone null gives a disabled button and a visible hint.
     */
    private void updateTFAUI(String phone) {
        boolean isTokenConfigured = isTokenConfigured();
        boolean hasPhone = phone != null;

        if (isTokenConfigured) {
            tfaEnableLayout.setVisibility(View.GONE);
            tfaDisableButton.setVisibility(View.VISIBLE);
        } else {
            tfaDisableButton.setVisibility(View.GONE);
            tfaEnableButton.setEnabled(hasPhone);
            tfaEnableHint.setVisibility(hasPhone ? View.GONE : View.VISIBLE);
            tfaEnableLayout.setVisibility(View.VISIBLE);
        }

    }

    private boolean isBottomsheetHidden() {
        return bottomsheetAttachment.getState() == BottomSheetBehavior.STATE_HIDDEN;
    }

    private void hideBottomsheet() {
        hideBottomsheet(false);
    }

    private void hideBottomsheet(boolean checkHidden) {
        // Without checkHidden the sheet is always set hidden; with it, nothing happens when it is
        // already hidden. Whenever the state is set, the back callback is disabled so the next
        // back press leaves normally.
        if (!checkHidden || !isBottomsheetHidden()) {
            bottomsheetAttachment.setState(BottomSheetBehavior.STATE_HIDDEN);
            onBackPressedListener.setEnabled(false);
        }
    }

    private void expandBottomsheet() {
        // Enabling the callback makes the next back press close the sheet instead of leaving the
        // screen.
        bottomsheetAttachment.setState(BottomSheetBehavior.STATE_EXPANDED);
        onBackPressedListener.setEnabled(true);
    }

    private void updateBottomsheetOverlay(float slideOffset) {
        // The behaviour reports -1 when hidden, 0 when collapsed and 1 when expanded; adding 1
        // maps these to 0, 1 and 2, giving overlay alpha 0, 0.2 and 0.4.
        slideOffset = 1f - slideOffset * -1f;
        bottomsheetOverlay.setAlpha(0.2f * slideOffset);

        // Visibility changes only on a crossing of zero, so a slide from 0 to 0.3 shows the
        // overlay once and later slide events skip setVisibility.
        if (slideOffset > 0F && previousSlideOffset <= 0F) {
            bottomsheetOverlay.setVisibility(View.VISIBLE);
        }

        if (slideOffset <= 0F && previousSlideOffset > 0F) {
            bottomsheetOverlay.setVisibility(View.GONE);
        }

        previousSlideOffset = slideOffset;
    }

    private Drawable getProgressBarDrawable() {
        TypedValue typedValue = new TypedValue();
        // resolveRefs false keeps the style reference itself in data, which is then read as the
        // style holding the indeterminate drawable.
        getTheme().resolveAttribute(android.R.attr.progressBarStyleSmall, typedValue, false);

        TypedArray array = obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.indeterminateDrawable});
        Drawable progressBarDrawable = array.getDrawable(0);
        // The TypedArray is recycled after the drawable is taken out of it; the returned drawable
        // stays usable.
        array.recycle();
        return progressBarDrawable;
    }

    private void bindOnBackPressedListener() {
        // Kept in the superclass field so hide and expand can toggle it; when enabled, a back
        // press calls hideBottomsheet.
        super.onBackPressedListener = new OnBackPressedListener(false, this::hideBottomsheet);
        OnBackPressedDispatcher onBackPressedDispatcher = this.getOnBackPressedDispatcher();
        onBackPressedDispatcher.addCallback(onBackPressedListener);
    }

    @Override
    protected void bindUIListeners() {
        // Superclass bindings run before the ones of this screen.
        super.bindUIListeners();

        bindAvatarUI();
        bindFirstnameUI();
        bindLastnameUI();
        bindEmailUI();
        bindPasswordUI();
        bindPhoneUI();
        bindTFAUI();
        bindHelpUI();
        bindDeleteUI();

        bindBottomsheetUI();
    }

    private void bindAvatarUI() {
        avatarButton.setOnClickListener(v -> expandBottomsheet());
    }

    private void bindFirstnameUI() {
        // The first name is committed when the field loses focus; Done only clears focus, which
        // triggers that same path.
        firstnameEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                updateFirstname(firstnameEditText.getText());
            }
        });
        // Returning false leaves the IME action to default handling after focus is cleared.
        firstnameEditText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                firstnameEditText.clearFocus();
            }

            // Do not consume the event
            return false;
        });
    }

    private void updateFirstname(Editable editable) {
        String firstname = editable != null ? editable.toString() : null;

        // Nothing is sent when the text equals the stored first name.
        if (!Objects.equals(getFirstname(), firstname)) {
            // Names of zero or one character are rejected with a snackbar: "A" fails, "Al" is
            // sent.
            if (firstname == null || firstname.length() <= 1) {
                SnackbarUtils.showErrorSnackbar(this, firstnameEditText, getString(R.string.user_profile_textinput_error_firstname));
            } else {
                // The String overload performs the server request.
                updateFirstname(firstname);
            }
        }
    }

    private void bindLastnameUI() {
        // Same focus-loss commit as the first name.
        lastnameEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                updateLastname(lastnameEditText.getText());
            }
        });
        lastnameEditText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                lastnameEditText.clearFocus();
            }

            // Do not consume the event
            return false;
        });
    }

    private void updateLastname(Editable editable) {
        String lastname = editable != null ? editable.toString() : null;

        if (!Objects.equals(getLastname(), lastname)) {
            // Same minimum of two characters as the first name.
            if (lastname == null || lastname.length() <= 1) {
                SnackbarUtils.showErrorSnackbar(this, lastnameEditText, getString(R.string.user_profile_textinput_error_lastname));
            } else {
                updateLastname(lastname);
            }
        }
    }

    private void bindEmailUI() {
        // Losing focus starts the email flow; Done clears focus to trigger it.
        emailEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                updateEmail(emailEditText.getText());
            }
        });
        emailEditText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                emailEditText.clearFocus();
            }

            // Do not consume the event
            return false;
        });
    }

    private void updateEmail(Editable editable) {
        String email = editable != null ? editable.toString() : null;

        // An unchanged email does nothing; an address failing isValidEmail shows an error and no
        // dialog.
        if (!Objects.equals(getEmail(), email)) {
            if (!StringUtils.isValidEmail(email)) {
                SnackbarUtils.showErrorSnackbar(this, emailEditText, getString(R.string.user_profile_textinput_error_email_invalid));
            } else {
                showEmailConfirmationDialog(email);
            }
        }
    }

    /**
     * Step one confirms the new address; confirming opens a password dialog whose entry is sent
     * with the email to updateEmail.
     */
    private void showEmailConfirmationDialog(String email) {
        onAlertDialogShown(new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.user_profile_dialog_email_step1_title)
                .setMessage(getString(R.string.user_profile_dialog_email_step1_description, email))
                .setNegativeButton(R.string.user_profile_dialog_cancel, null)
                .setPositiveButton(R.string.user_profile_dialog_email_confirm, (dialog, i) ->
                        showPasswordDialog(R.string.user_profile_dialog_email_step2_hint, R.string.user_profile_dialog_email_confirm, password -> updateEmail(email, password))
                )
                .show());
    }

    private void bindPasswordUI() {
        // Gaining focus scrolls the password section up so the change button sits above the
        // keyboard.
        passwordEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                scrollToPasswordButton();
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is enabled only for four or more characters, per isValidPassword.
                passwordButton.setEnabled(isValidPassword(editable));
            }
        });

        // Done with a valid password opens the confirmation and returns false so default IME
        // handling proceeds; any other action, or Done with too short a password, is consumed by
        // returning true.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            Editable text = passwordEditText.getText();
            if (actionId == EditorInfo.IME_ACTION_DONE && isValidPassword(text)) {
                showPasswordConfirmationDialog(text.toString());
                return false;
            }
            return true;
        });

        // The button is enabled only while the text is valid, so it reads the field without
        // checking again.
        passwordButton.setOnClickListener(v -> showPasswordConfirmationDialog(passwordEditText.getEditableText().toString()));
    }

    private void updatePasswordScroll() {
        if (passwordEditText.hasFocus()) {
            scrollToPasswordButton();
        }
    }

    private void scrollToPasswordButton() {
        // Scrolls so the top of the password layout reaches the top of the scroll view.
        int y = passwordLayoutText.getTop();
        scrollView.smoothScrollTo(0, y);
    }

    /**
     * The typed value is the new password; the second dialog asks for the current one, passed as
     * present, and both go to updatePassword.
     */
    private void showPasswordConfirmationDialog(String password) {
        onAlertDialogShown(new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.user_profile_dialog_password_step1_title)
                .setMessage(R.string.user_profile_dialog_password_step1_description)
                .setNegativeButton(R.string.user_profile_dialog_cancel, null)
                .setPositiveButton(R.string.user_profile_dialog_password_confirm, (dialog, i) ->
                        showPasswordDialog(R.string.user_profile_dialog_password_step2_hint, R.string.user_profile_dialog_password_confirm, present -> updatePassword(password, present))
                )
                .show());
    }

    private void bindPhoneUI() {
        // The phone also commits on focus loss, and Done clears focus to trigger it.
        phoneEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                updatePhone(phoneEditText.getText());
            }
        });
        phoneEditText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                phoneEditText.clearFocus();
            }

            // Do not consume the event
            return false;
        });
    }

    private void updatePhone(Editable editable) {
        String newPhone = editable != null ? editable.toString() : null;
        // Null or empty text counts as removing the phone.
        boolean isPhoneRemoved = newPhone == null || newPhone.isEmpty();

        String oldPhone = getPhone();
        boolean isTokenConfigured = isTokenConfigured();
        if (!Objects.equals(oldPhone, newPhone)) {
            // A new number must pass isValidCrispPhone. A removal reaches the validator only when
            // two-factor is on, and if rejected the message says two-factor needs the phone. A
            // removal without two-factor skips validation.
            if (!isPhoneRemoved || isTokenConfigured) {
                if (!StringUtils.isValidCrispPhone(newPhone)) {
                    int reason = (isPhoneRemoved && isTokenConfigured) ?
                            R.string.user_profile_textinput_error_phone_2fa :
                            R.string.user_profile_textinput_error_phone_invalid;
                    SnackbarUtils.showErrorSnackbar(this, phoneEditText, getString(reason));
                    return;
                }
            }

            // A removal is sent as null.
            updatePhone(isPhoneRemoved ? null : newPhone);
        }
    }

    private void bindTFAUI() {
        tfaEnableButton.setOnClickListener(l -> showTFAEnableBottomsheet());

        // When the enable sheet posts RESULT_OK under this key, success is shown and the token
        // state is requested again; its answer refreshes the section in onUserTokenResolved. Other
        // result codes are ignored.
        getSupportFragmentManager().setFragmentResultListener("com.example.bottomsheetnavapp.TFABottomSheetDialogFragment.ENABLE_TFA_REQUEST_CODE", this, (requestKey, bundle) -> {
            final int res = bundle.getInt("im.crisp.app.ui.fragments.dialog.ProfileAssignDialogFragment.RESULT_EXTRA");
            if (res == Activity.RESULT_OK) {
                SnackbarUtils.showSuccessSnackbar(this, tfaEnableButton, getString(R.string.user_profile_dialog_2fa_enable_success));
                CrispStore.getInstance().isTokenConfigured(this);
            }
        });

        tfaDisableButton.setOnClickListener(this::showTFAConfirmationDialog);
    }

    private void showTFAEnableBottomsheet() {
        final DialogFragment df = new TFAEnableBottomSheetDialogFragment();
        // Shown with no tag on the support fragment manager.
        df.show(getSupportFragmentManager(), null);
    }

    private void showTFAConfirmationDialog(View v) {
        // Two steps: confirm, then a password dialog whose entry goes to disableTFA.
        onAlertDialogShown(new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.user_profile_dialog_2fa_disable_step1_title)
                .setMessage(getString(R.string.user_profile_dialog_2fa_disable_step1_description))
                .setNegativeButton(R.string.user_profile_dialog_cancel, null)
                .setPositiveButton(R.string.user_profile_dialog_2fa_disable_confirm, (dialog, i) ->
                        showPasswordDialog(R.string.user_profile_dialog_2fa_disable_step2_hint, R.string.user_profile_dialog_2fa_disable_confirm, this::disableTFA)
                )
                .show());
    }

    private void bindHelpUI() {
        helpButton.setOnClickListener(v -> openHelp());
    }

    private void openHelp() {
        IntentUtils.openExternalUrl(this, HELP_URL);
    }

    private void bindDeleteUI() {
        // Deletion needs the current email typed exactly, then the password; the email is read
        // when the button is tapped.
        deleteButton.setOnClickListener(l -> showDeleteConfirmDialog(getEmail(), () ->
                showPasswordDialog(R.string.user_profile_button_delete_step2_hint, R.string.user_profile_dialog_delete_confirm, this::deleteAccount)
        ));
    }

    @SuppressLint("InflateParams")
    private void showDeleteConfirmDialog(final String email, final DeleteConfirmDialogListener listener) {
        // Inflated without a parent because the dialog supplies the container.
        View dialog_layout = LayoutInflater.from(this).inflate(R.layout.dialog_account_delete, null, false);
        final FocusedTextInputEditText editText = dialog_layout.findViewById(R.id.edit);
        final AlertDialog alertDialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.user_profile_dialog_delete_step1_title)
                .setView(dialog_layout)
                .setNegativeButton(R.string.user_profile_dialog_cancel, null)
                .setPositiveButton(R.string.user_profile_dialog_delete_confirm, (dialog, i) -> listener.onConfirm())
                .show();

        onAlertDialogShown(alertDialog);

        // getButton returns the button only after show(), so it is disabled after showing; it
        // stays disabled until the typed text equals the email.
        final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // isSameEmail compares exactly, so letter case must match too.
                positiveButton.setEnabled(isSameEmail(email, editable));
            }
        });
        editText.setOnEditorActionListener((textView, i, keyEvent) -> {
            Editable editable = editText.getText();
            // Done with matching text confirms directly; the dialog is dismissed by hand because
            // the IME action does not go through the positive button. Non-matching Done is
            // consumed.
            if (i == EditorInfo.IME_ACTION_DONE && isSameEmail(email, editable)) {
                listener.onConfirm();
                alertDialog.dismiss();
                return false;
            }
            return true;
        });
        editText.focusAndShowKeyboard();
    }

    private boolean isSameEmail(String email, Editable editable) {
        // A null editable compares as null, so it matches only a null email.
        return Objects.equals(email, editable != null ? editable.toString() : null);
    }

    @SuppressLint("InflateParams")
    private void showPasswordDialog(int hint_string_res, int positive_string_res, final PasswordDialogListener listener) {
        View dialog_layout = LayoutInflater.from(this).inflate(R.layout.dialog_password, null, false);
        FocusedTextInputEditText editText = dialog_layout.findViewById(R.id.edit);
        editText.setHint(hint_string_res);

        // The positive button passes whatever the field holds, relying on the watcher below to
        // keep it disabled under four characters.
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.user_profile_dialog_step2_title)
                .setView(dialog_layout)
                .setNegativeButton(R.string.user_profile_dialog_cancel, null)
                .setPositiveButton(positive_string_res, (dialog, i) -> listener.onConfirm(editText.getEditableText().toString()))
                .show();

        onAlertDialogShown(alertDialog);

        final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Disabled after show(), for the same reason as in the delete dialog.
        positiveButton.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                positiveButton.setEnabled(isValidPassword(editable));
            }
        });
        editText.setOnEditorActionListener((textView, i, keyEvent) -> {
            Editable editable = editText.getText();
            // Done with a valid password confirms and dismisses by hand; any other action is
            // consumed.
            if (i == EditorInfo.IME_ACTION_DONE && isValidPassword(editable)) {
                listener.onConfirm(editable.toString());
                alertDialog.dismiss();
                return false;
            }
            return true;
        });
        editText.focusAndShowKeyboard();
    }

    private void bindBottomsheetUI() {
        // Tapping the dimmed overlay closes the sheet.
        bottomsheetOverlay.setOnClickListener(v -> hideBottomsheet());

        bottomsheetAttachment.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View v, float slideOffset) {
                // Overlay alpha and visibility follow the slide offset on every frame of the
                // sheet's motion.
                updateBottomsheetOverlay(slideOffset);
            }
        });

        bottomsheetAttachmentTakePhotoButton.setOnClickListener(v -> onBottomsheetAttachmentButtonClicked(AttachmentType.TAKE));
        bottomsheetAttachmentSelectPhotoButton.setOnClickListener(v -> onBottomsheetAttachmentButtonClicked(AttachmentType.SELECT));
    }

    /**
     * Hides the sheet, then shows an explanation dialog for the chosen source; only the allow
     * button launches the camera or picker.
     */
    private void onBottomsheetAttachmentButtonClicked(AttachmentType type) {
        hideBottomsheet();

        String title = null;
        String message = null;

        switch (type) {
            case TAKE:
                title = getString(R.string.permission_camera_title);
                message = getString(R.string.permission_camera_profile_why);
                break;
            case SELECT:
                title = getString(R.string.permission_readexternalstorage_title);
                message = getString(R.string.permission_readexternalstorage_profile_why);
                break;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.permission_button_allow), (dialog, which) -> {
                    switch (type) {
                        case TAKE:
                            launchAttachmentTakeIntent();
                            break;
                        case SELECT:
                            launchAttachmentSelectIntent();
                            break;
                    }
                })
                .setNegativeButton(getString(R.string.permission_button_cancel), null)
                .setCancelable(true);

        builder.show();
    }

    private void launchAttachmentTakeIntent() {
        // Nothing launches while profile is null, since the upload body is built from it.
        if (profile != null) {
            // A null Uri means no output file could be made, reported as a LAUNCH error.
            Uri uri = AttachmentTakeIntent.createFile(this);
            if (uri != null) {
                attachmentTakeIntent.launch(uri);
            } else {
                showAvatarErrorSnackbar(CrispStore.BucketURLListener.BucketURLError.LAUNCH);
            }
        }
    }

    private void launchAttachmentSelectIntent() {
        // Same profile guard as the camera path; the launcher is given a fixed integer argument.
        if (profile != null) {
            attachmentSelectIntent.launch(59526);
        }
    }

    private void onAttachmentTaken(Uri uri) {
        uploadAttachmentFromUri(uri, true);
    }

    private void onAttachmentSelected(Uri uri) {
        uploadAttachmentFromUri(uri, false);
    }

    private void uploadAttachmentFromUri(Uri uri, boolean isAttachmentTaken) {
        // Uri.EMPTY returns with no message; null reports a RETRIEVE error.
        if (!Uri.EMPTY.equals(uri)) {
            if (uri != null) {
                CrispAPIBucketURLGenerateBody generateBody = null;
                // Camera and picker Uris are turned into the upload body by different factories; a
                // null body stops here with no progress ring and no message.
                if (isAttachmentTaken) {
                    generateBody = CrispAPIBucketURLGenerateBody.avatarFromCameraUri(this, uri, profile);
                } else {
                    generateBody = CrispAPIBucketURLGenerateBody.avatarFromFileUri(this, uri, profile);
                }
                if (generateBody != null) {
                    toggleAvatarProgressBar(true);
                    // The body id is logged to Crashlytics so uploads can be traced in crash
                    // reports.
                    FirebaseCrashlytics.getInstance().log("UserProfileActivity - uploadAttachmentFromUri: " + generateBody.getId());
                    // Bucket URL failures go to the resume-checked handler; the profile listener
                    // reports the final avatar update.
                    CrispStore.getInstance().uploadAvatar(generateBody, new CrispStore.BucketURLListener() {
                        @Override
                        public void onBucketURLSuccess() {
                            // Nothing to do here
                        }

                        @Override
                        public void onBucketURLError(CrispStore.BucketURLListener.BucketURLError error) {
                            UserProfileActivity.this.onBucketURLError(error);
                        }
                    }, new CrispStore.UserProfileUpdateListener() {
                        @Override
                        public void onUserProfileUpdated(CrispAPIUserProfileData newProfile) {
                            // The profile is stored before the ring stops, because stopping
                            // reloads the avatar from profile.
                            updateProfile(newProfile, false);
                            toggleAvatarProgressBar(false);
                            AmplitudeWrapper.getInstance().track(AmplitudeWrapper.Tag.USER_PROFILE_AVATAR_SET);
                        }

                        @Override
                        public void onUserProfileUpdateError(CrispAPIUserProfileUpdateReason reason) {
                            toggleAvatarProgressBar(false);
                            // Any profile update failure here is shown as a SERVER upload error.
                            showAvatarErrorSnackbar(CrispStore.BucketURLListener.BucketURLError.SERVER);
                        }
                    });
                }
            } else {
                showAvatarErrorSnackbar(CrispStore.BucketURLListener.BucketURLError.RETRIEVE);
            }
        }
    }

    private void onBucketURLError(CrispStore.BucketURLListener.BucketURLError error) {
        // Errors are handled only while the activity is resumed.
        if (isActivityResumed()) {
            toggleAvatarProgressBar(false);
            showAvatarErrorSnackbar(error);
        }
    }

    private void showAvatarErrorSnackbar(CrispStore.BucketURLListener.BucketURLError error) {
        SnackbarUtils.showUploadErrorSnackbar(avatarButton, error);
    }

    private void reload() {
        CrispStore crispStore = CrispStore.getInstance();
        // Both requests pass this activity as listener; their answers may arrive in either order.
        crispStore.getUserProfile(this);
        crispStore.getAvailability(this);
    }

    private void updateProfile(CrispAPIUserProfileData newProfile) {
        updateProfile(newProfile, true);
    }

    /**
     * With update false the profile is only stored and callers refresh just the affected widgets,
     * so text being typed in other fields is not replaced.
     */
    private void updateProfile(CrispAPIUserProfileData newProfile, boolean update) {
        profile = newProfile;
        if (update) {
            updateProfileUI();
        }
    }

    private String getFirstname() {
        return profile != null ? profile.getFirstname() : null;
    }

    private void updateFirstname(final String firstname) {
        // Sends only the first name; on success the field shows the value the server returned.
        CrispStore.getInstance().updateUserProfile(CrispAPIUserProfileUpdateBody.firstname(firstname), new CrispStore.UserProfileUpdateListener() {
            @Override
            public void onUserProfileUpdated(CrispAPIUserProfileData newProfile) {
                updateProfile(newProfile, false);
                updateFirstnameUI();
                SnackbarUtils.showChangeSuccessSnackbar(UserProfileActivity.this, firstnameEditText);
            }

            @Override
            public void onUserProfileUpdateError(CrispAPIUserProfileUpdateReason reason) {
                SnackbarUtils.showChangeFailureSnackbar(UserProfileActivity.this, firstnameEditText);
            }
        });
    }

    private String getLastname() {
        return profile != null ? profile.getLastname() : null;
    }

    private void updateLastname(final String lastname) {
        CrispStore.getInstance().updateUserProfile(CrispAPIUserProfileUpdateBody.lastname(lastname), new CrispStore.UserProfileUpdateListener() {
            @Override
            public void onUserProfileUpdated(CrispAPIUserProfileData newProfile) {
                updateProfile(newProfile, false);
                updateLastnameUI();
                SnackbarUtils.showChangeSuccessSnackbar(UserProfileActivity.this, lastnameEditText);
            }

            @Override
            public void onUserProfileUpdateError(CrispAPIUserProfileUpdateReason reason) {
                SnackbarUtils.showChangeFailureSnackbar(UserProfileActivity.this, lastnameEditText);
            }
        });
    }

    private String getEmail() {
        return profile != null ? profile.getEmail() : null;
    }

    /**
     * Sends the new email with the current password; the email end icon shows a spinner until
     * either reply arrives.
     */
    private void updateEmail(final String email, final String currentPassword) {
        toggleEmailProgressBar(true);

        CrispStore.getInstance().updateUserProfile(CrispAPIUserProfileUpdateBody.email(email, currentPassword), new CrispStore.UserProfileUpdateListener() {
            @Override
            public void onUserProfileUpdated(CrispAPIUserProfileData newProfile) {
                updateProfile(newProfile, false);
                updateEmailUI();
                SnackbarUtils.showChangeSuccessSnackbar(UserProfileActivity.this, emailEditText);
                toggleEmailProgressBar(false);
            }

            @Override
            public void onUserProfileUpdateError(CrispAPIUserProfileUpdateReason reason) {
                // The server's reason is localised into the snackbar text.
                SnackbarUtils.showErrorSnackbar(UserProfileActivity.this, emailEditText, reason.getLocalized(UserProfileActivity.this));
                toggleEmailProgressBar(false);
            }
        });
    }

    private String getPhone() {
        return profile != null ? profile.getPhone() : null;
    }

    private void updatePhone(final String phone) {
        // On success the field and the two-factor section use the sent value, null for a removal,
        // not the phone from the returned profile.
        CrispStore.getInstance().updateUserProfile(CrispAPIUserProfileUpdateBody.phone(phone), new CrispStore.UserProfileUpdateListener() {
            @Override
            public void onUserProfileUpdated(CrispAPIUserProfileData newProfile) {
                updateProfile(newProfile, false);
                updatePhoneUI(phone);
                updateTFAUI(phone);
                SnackbarUtils.showChangeSuccessSnackbar(UserProfileActivity.this, phoneEditText);
            }

            @Override
            public void onUserProfileUpdateError(CrispAPIUserProfileUpdateReason reason) {
                SnackbarUtils.showErrorSnackbar(UserProfileActivity.this, phoneEditText, reason.getLocalized(UserProfileActivity.this));
            }
        });
    }

    private boolean isValidPassword(Editable editable) {
        // More than three characters: "abcd" is valid, "abc" is not.
        return editable != null && editable.length() > 3;
    }

    private void updatePassword(final String newPassword, final String currentPassword) {
        togglePasswordProgressBar(true);

        // On success the field is emptied, the spinner stops, and the session is cleared by
        // disconnect.
        CrispStore.getInstance().updateUserProfile(CrispAPIUserProfileUpdateBody.password(newPassword, currentPassword), new CrispStore.UserProfileUpdateListener() {
            @Override
            public void onUserProfileUpdated(CrispAPIUserProfileData newProfile) {
                updateProfile(newProfile, false);
                passwordEditText.setText(null);
                SnackbarUtils.showChangeSuccessSnackbar(UserProfileActivity.this, passwordEditText);
                togglePasswordProgressBar(false);
                disconnect();
            }

            @Override
            public void onUserProfileUpdateError(CrispAPIUserProfileUpdateReason reason) {
                SnackbarUtils.showErrorSnackbar(UserProfileActivity.this, passwordEditText, reason.getLocalized(UserProfileActivity.this));
                togglePasswordProgressBar(false);
            }
        });
    }

    private boolean isTokenConfigured() {
        return profile != null && profile.isTokenConfigured();
    }

    private void disableTFA(String password) {
        // On success only the two-factor section is refreshed from the returned profile.
        CrispStore.getInstance().unconfigureToken(password, new CrispStore.UserTokenUnconfigureListener() {
            @Override
            public void onUserTokenUnconfigured(CrispAPIUserProfileData newProfile) {
                updateProfile(newProfile, false);
                updateTFAUI(getPhone());
                SnackbarUtils.showChangeSuccessSnackbar(UserProfileActivity.this, tfaDisableButton);
            }

            @Override
            public void onUserTokenUnconfigureError(CrispAPIUserTokenUnconfigureReason reason) {
                SnackbarUtils.showErrorSnackbar(UserProfileActivity.this, tfaDisableButton, reason.getLocalized(UserProfileActivity.this));
            }
        });
    }

    private void deleteAccount(String currentPassword) {
        // After a confirmed deletion the success snackbar is shown and the session is cleared.
        CrispStore.getInstance().deleteAccount(currentPassword, new CrispStore.UserAccountDeleteListener() {
            @Override
            public void onUserAccountDeleted() {
                SnackbarUtils.showSuccessSnackbar(UserProfileActivity.this, deleteButton, UserProfileActivity.this.getString(R.string.user_profile_delete_success));
                disconnect();
            }


            @Override
            public void onUserAccountDeleteError(CrispAPIUserAccountDeleteReason reason) {
                SnackbarUtils.showErrorSnackbar(UserProfileActivity.this, deleteButton, reason.getLocalized(UserProfileActivity.this));
            }
        });
    }

    private void disconnect() {
        // Clears the stored session in the shared store.
        CrispStore.getInstance().clearSession();
    }

    @Override
    public void onUserProfileError(CrispAPIUserProfileReason reason) {
        // Nothing to do here
    }

    @Override
    public void onUserProfileResolved(CrispAPIUserProfileData newProfile) {
        // Full refresh, then the token state is requested; its answer arrives in
        // onUserTokenResolved.
        updateProfile(newProfile);

        CrispStore.getInstance().isTokenConfigured(this);
    }

    @Override
    public void onUserTokenError(CrispAPIUserTokenReason reason) {
        // Nothing to do here
    }

    @Override
    public void onUserTokenResolved(CrispAPIUserProfileData newProfile) {
        // Stores the profile and refreshes only the two-factor section, using the current phone.
        updateProfile(newProfile, false);
        updateTFAUI(getPhone());
    }

    @Override
    public void onAvailabilityError(CrispAPIAvailabilityStatusReason reason) {
        // Nothing to do here
    }

    @Override
    public void onAvailabilityResolved(CrispAPIAvailabilityStatusData data) {
        // Only the availability dot is updated.
        updateAvailabilityUI(data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBucketURLError(BucketURLErrorEvent event) {
        onBucketURLError(event.getError());
    }

    /**
     * Callback for the email-typing step of deletion, fired by the positive button or by Done on a
     * match.
     */
    private interface DeleteConfirmDialogListener {
        void onConfirm();
    }

    /**
     * Callback receiving the password typed in showPasswordDialog.
     */
    private interface PasswordDialogListener {
        void onConfirm(String password);
    }

    /**
     * Avatar source picked in the bottom sheet; it chooses both the explanation text and the
     * launcher.
     */
    private enum AttachmentType {
        TAKE,
        SELECT,
    }

}
