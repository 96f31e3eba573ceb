/*
 * Gives typed access to every view of the activity_people_profile layout, in one object. Several
 * included sub-layouts are exposed through their own binding classes rather than as raw views.
 * inflate creates the layout and passes its root to bind. bind looks up each required child in a
 * fixed order. Whenever it finds an included sub-layout, it immediately binds that sub-layout with
 * the sub-layout's own bind method. A missing view stops the sequence and throws an exception
 * naming that view's ID. Only if every lookup and nested bind succeeds does bind call the private
 * constructor.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.ui.views.SoftTextInputLayout;

public final class ActivityPeopleProfileBinding implements ViewBinding {
    /**
     * The inflated root. getRoot returns it as a LinearLayoutCompat, which is the type bind casts
     * it to.
     */
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatImageView availability;

    @NonNull
    public final AppCompatImageView avatarImg;

    @NonNull
    public final ShimmerFrameLayout avatarShimmer;

    /**
     * Built by BottomsheetProfileDataBinding.bind on the included view with ID bottomsheet_data,
     * so its own children are already resolved when this binding exists.
     */
    @NonNull
    public final BottomsheetProfileDataBinding bottomsheetData;

    /**
     * Kept as a plain View; bind applies no nested binding or narrower type to it.
     */
    @NonNull
    public final View bottomsheetPlaceholder;

    /**
     * Like bottomsheetData, this is a nested binding made from the view with ID
     * bottomsheet_segments.
     */
    @NonNull
    public final BottomsheetProfileSegmentsBinding bottomsheetSegments;

    @NonNull
    public final MaterialButton clearButton;

    @NonNull
    public final LinearLayoutCompat content;

    /**
     * Nested binding made from the data_layout view by RowProfileDataBinding.bind.
     */
    @NonNull
    public final RowProfileDataBinding dataLayout;

    @NonNull
    public final LinearLayoutCompat emailHeader;

    @NonNull
    public final TextInputEditText emailTextinput;

    @NonNull
    public final MaterialTextView emailTextview;

    @NonNull
    public final MaterialButton emailTranscriptButton;

    @NonNull
    public final AppCompatImageView emailVerified;

    @NonNull
    public final TextInputEditText geolocationEdit;

    /**
     * A SoftTextInputLayout paired with geolocationEdit. Both are looked up separately, by their
     * own IDs, from the same root.
     */
    @NonNull
    public final SoftTextInputLayout geolocationLayout;

    @NonNull
    public final TextInputEditText localesEdit;

    @NonNull
    public final SoftTextInputLayout localesLayout;

    @NonNull
    public final TextInputEditText nameTextinput;

    /**
     * Nested binding made from the notepad view; pages, participants and segmentsLayout below are
     * nested bindings built the same way.
     */
    @NonNull
    public final RowProfileNotepadBinding notepad;

    @NonNull
    public final RowProfilePagesBinding pages;

    @NonNull
    public final RowProfileParticipantsBinding participants;

    @NonNull
    public final TextInputEditText phone;

    @NonNull
    public final TextInputEditText referrerEdit;

    @NonNull
    public final SoftTextInputLayout referrerLayout;

    /**
     * Looked up by the ID scrollView, which is written in camelCase, unlike the other IDs this
     * class uses.
     */
    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final RowProfileSegmentsBinding segmentsLayout;

    @NonNull
    public final TextInputEditText systemEdit;

    @NonNull
    public final SoftTextInputLayout systemLayout;

    @NonNull
    public final TextInputEditText timezone;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final MaterialButton unBlockButton;

    /**
     * Private, so only bind builds instances, passing fields in the same order as the lookups.
     * Every argument has already been checked for null, or produced by a nested bind.
     */
    private ActivityPeopleProfileBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull AppCompatImageView availability, @NonNull AppCompatImageView avatarImg,
            @NonNull ShimmerFrameLayout avatarShimmer,
            @NonNull BottomsheetProfileDataBinding bottomsheetData,
            @NonNull View bottomsheetPlaceholder,
            @NonNull BottomsheetProfileSegmentsBinding bottomsheetSegments,
            @NonNull MaterialButton clearButton, @NonNull LinearLayoutCompat content,
            @NonNull RowProfileDataBinding dataLayout, @NonNull LinearLayoutCompat emailHeader,
            @NonNull TextInputEditText emailTextinput, @NonNull MaterialTextView emailTextview,
            @NonNull MaterialButton emailTranscriptButton,
            @NonNull AppCompatImageView emailVerified,
            @NonNull TextInputEditText geolocationEdit,
            @NonNull SoftTextInputLayout geolocationLayout,
            @NonNull TextInputEditText localesEdit, @NonNull SoftTextInputLayout localesLayout,
            @NonNull TextInputEditText nameTextinput, @NonNull RowProfileNotepadBinding notepad,
            @NonNull RowProfilePagesBinding pages,
            @NonNull RowProfileParticipantsBinding participants, @NonNull TextInputEditText phone,
            @NonNull TextInputEditText referrerEdit,
            @NonNull SoftTextInputLayout referrerLayout, @NonNull NestedScrollView scrollView,
            @NonNull RowProfileSegmentsBinding segmentsLayout,
            @NonNull TextInputEditText systemEdit, @NonNull SoftTextInputLayout systemLayout,
            @NonNull TextInputEditText timezone, @NonNull Toolbar toolbar,
            @NonNull MaterialButton unBlockButton) {
        this.rootView = rootView;
        this.availability = availability;
        this.avatarImg = avatarImg;
        this.avatarShimmer = avatarShimmer;
        this.bottomsheetData = bottomsheetData;
        this.bottomsheetPlaceholder = bottomsheetPlaceholder;
        this.bottomsheetSegments = bottomsheetSegments;
        this.clearButton = clearButton;
        this.content = content;
        this.dataLayout = dataLayout;
        this.emailHeader = emailHeader;
        this.emailTextinput = emailTextinput;
        this.emailTextview = emailTextview;
        this.emailTranscriptButton = emailTranscriptButton;
        this.emailVerified = emailVerified;
        this.geolocationEdit = geolocationEdit;
        this.geolocationLayout = geolocationLayout;
        this.localesEdit = localesEdit;
        this.localesLayout = localesLayout;
        this.nameTextinput = nameTextinput;
        this.notepad = notepad;
        this.pages = pages;
        this.participants = participants;
        this.phone = phone;
        this.referrerEdit = referrerEdit;
        this.referrerLayout = referrerLayout;
        this.scrollView = scrollView;
        this.segmentsLayout = segmentsLayout;
        this.systemEdit = systemEdit;
        this.systemLayout = systemLayout;
        this.timezone = timezone;
        this.toolbar = toolbar;
        this.unBlockButton = unBlockButton;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPeopleProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent layout params and is attached
        // nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPeopleProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach. When attachToParent is true, the root is
        // added by hand afterwards, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.activity_people_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Any missing view surfaces here as the exception thrown by bind.
        return bind(root);
    }

    @NonNull
    public static ActivityPeopleProfileBinding bind(@NonNull View rootView) {
        // Holds the ID being looked up at each step, so after any break it identifies exactly
        // which view was absent.
        int id;
        missingId: {
            // Lookups run in the order the fields are declared. When several views are missing,
            // only the first one in this order is reported.
            id = R.id.availability;
            AppCompatImageView availability = ViewBindings.findChildViewById(rootView, id);
            if (availability == null) {
                break missingId;
            }

            id = R.id.avatar_img;
            AppCompatImageView avatarImg = ViewBindings.findChildViewById(rootView, id);
            if (avatarImg == null) {
                break missingId;
            }

            id = R.id.avatar_shimmer;
            ShimmerFrameLayout avatarShimmer = ViewBindings.findChildViewById(rootView, id);
            if (avatarShimmer == null) {
                break missingId;
            }

            // Included sub-layouts are first found as plain Views so their presence can be
            // checked. They are wrapped in their binding type only afterwards.
            id = R.id.bottomsheet_data;
            View bottomsheetData = ViewBindings.findChildViewById(rootView, id);
            if (bottomsheetData == null) {
                break missingId;
            }
            // The nested bind runs before the remaining lookups. If one of the sub-layout's own
            // children is missing, that nested bind throws its own exception, and lookups after
            // this point never run.
            BottomsheetProfileDataBinding bindingBottomsheetData = BottomsheetProfileDataBinding.bind(bottomsheetData);

            id = R.id.bottomsheet_placeholder;
            View bottomsheetPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (bottomsheetPlaceholder == null) {
                break missingId;
            }

            id = R.id.bottomsheet_segments;
            View bottomsheetSegments = ViewBindings.findChildViewById(rootView, id);
            if (bottomsheetSegments == null) {
                break missingId;
            }
            // Same pattern as bottomsheet_data: check the view exists, then hand it to the
            // sub-layout's binding.
            BottomsheetProfileSegmentsBinding bindingBottomsheetSegments = BottomsheetProfileSegmentsBinding.bind(bottomsheetSegments);

            id = R.id.clear_button;
            MaterialButton clearButton = ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.content;
            LinearLayoutCompat content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.data_layout;
            View dataLayout = ViewBindings.findChildViewById(rootView, id);
            if (dataLayout == null) {
                break missingId;
            }
            // dataLayout is the raw view and bindingDataLayout its binding; only the binding is
            // passed on to the constructor.
            RowProfileDataBinding bindingDataLayout = RowProfileDataBinding.bind(dataLayout);

            id = R.id.email_header;
            LinearLayoutCompat emailHeader = ViewBindings.findChildViewById(rootView, id);
            if (emailHeader == null) {
                break missingId;
            }

            id = R.id.email_textinput;
            TextInputEditText emailTextinput = ViewBindings.findChildViewById(rootView, id);
            if (emailTextinput == null) {
                break missingId;
            }

            id = R.id.email_textview;
            MaterialTextView emailTextview = ViewBindings.findChildViewById(rootView, id);
            if (emailTextview == null) {
                break missingId;
            }

            id = R.id.email_transcript_button;
            MaterialButton emailTranscriptButton = ViewBindings.findChildViewById(rootView, id);
            if (emailTranscriptButton == null) {
                break missingId;
            }

            id = R.id.email_verified;
            AppCompatImageView emailVerified = ViewBindings.findChildViewById(rootView, id);
            if (emailVerified == null) {
                break missingId;
            }

            id = R.id.geolocation_edit;
            TextInputEditText geolocationEdit = ViewBindings.findChildViewById(rootView, id);
            if (geolocationEdit == null) {
                break missingId;
            }

            // The layout is looked up after its edit field, so if both are missing the error names
            // geolocation_edit.
            id = R.id.geolocation_layout;
            SoftTextInputLayout geolocationLayout = ViewBindings.findChildViewById(rootView, id);
            if (geolocationLayout == null) {
                break missingId;
            }

            id = R.id.locales_edit;
            TextInputEditText localesEdit = ViewBindings.findChildViewById(rootView, id);
            if (localesEdit == null) {
                break missingId;
            }

            id = R.id.locales_layout;
            SoftTextInputLayout localesLayout = ViewBindings.findChildViewById(rootView, id);
            if (localesLayout == null) {
                break missingId;
            }

            id = R.id.name_textinput;
            TextInputEditText nameTextinput = ViewBindings.findChildViewById(rootView, id);
            if (nameTextinput == null) {
                break missingId;
            }

            id = R.id.notepad;
            View notepad = ViewBindings.findChildViewById(rootView, id);
            if (notepad == null) {
                break missingId;
            }
            // The notepad, pages and participants sub-layouts are bound one after another. A
            // failure inside any of them prevents the later ones from being looked up.
            RowProfileNotepadBinding bindingNotepad = RowProfileNotepadBinding.bind(notepad);

            id = R.id.pages;
            View pages = ViewBindings.findChildViewById(rootView, id);
            if (pages == null) {
                break missingId;
            }
            RowProfilePagesBinding bindingPages = RowProfilePagesBinding.bind(pages);

            id = R.id.participants;
            View participants = ViewBindings.findChildViewById(rootView, id);
            if (participants == null) {
                break missingId;
            }
            RowProfileParticipantsBinding bindingParticipants = RowProfileParticipantsBinding.bind(participants);

            id = R.id.phone;
            TextInputEditText phone = ViewBindings.findChildViewById(rootView, id);
            if (phone == null) {
                break missingId;
            }

            id = R.id.referrer_edit;
            TextInputEditText referrerEdit = ViewBindings.findChildViewById(rootView, id);
            if (referrerEdit == null) {
                break missingId;
            }

            id = R.id.referrer_layout;
            SoftTextInputLayout referrerLayout = ViewBindings.findChildViewById(rootView, id);
            if (referrerLayout == null) {
                break missingId;
            }

            id = R.id.scrollView;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.segments_layout;
            View segmentsLayout = ViewBindings.findChildViewById(rootView, id);
            if (segmentsLayout == null) {
                break missingId;
            }
            // Last nested binding in the sequence. The views after it are plain lookups.
            RowProfileSegmentsBinding bindingSegmentsLayout = RowProfileSegmentsBinding.bind(segmentsLayout);

            id = R.id.system_edit;
            TextInputEditText systemEdit = ViewBindings.findChildViewById(rootView, id);
            if (systemEdit == null) {
                break missingId;
            }

            id = R.id.system_layout;
            SoftTextInputLayout systemLayout = ViewBindings.findChildViewById(rootView, id);
            if (systemLayout == null) {
                break missingId;
            }

            id = R.id.timezone;
            TextInputEditText timezone = ViewBindings.findChildViewById(rootView, id);
            if (timezone == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.un_block_button;
            MaterialButton unBlockButton = ViewBindings.findChildViewById(rootView, id);
            if (unBlockButton == null) {
                break missingId;
            }

            // Reached only when every lookup and nested bind has succeeded. The cast assumes the
            // layout's root is a LinearLayoutCompat and throws ClassCastException if it is not.
            return new ActivityPeopleProfileBinding((LinearLayoutCompat) rootView, availability, avatarImg, avatarShimmer, bindingBottomsheetData, bottomsheetPlaceholder, bindingBottomsheetSegments, clearButton, content, bindingDataLayout, emailHeader, emailTextinput, emailTextview, emailTranscriptButton, emailVerified, geolocationEdit, geolocationLayout, localesEdit, localesLayout, nameTextinput, bindingNotepad, bindingPages, bindingParticipants, phone, referrerEdit, referrerLayout, scrollView, bindingSegmentsLayout, systemEdit, systemLayout, timezone, toolbar, unBlockButton);
        }
        // Example: if every view up to timezone is found but toolbar is not, id still equals
        // R.id.toolbar. The message then ends with a resource name of the form package:id/toolbar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
