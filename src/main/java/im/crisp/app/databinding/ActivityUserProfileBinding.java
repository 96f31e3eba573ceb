/*
 * Binds the activity_user_profile layout to typed fields. Its LinearLayoutCompat root holds a
 * toolbar, a scrolling profile form, avatar controls, name, email, phone and password inputs,
 * two-factor controls, and help and delete buttons. The inflate overloads produce the view tree
 * and pass its root to bind. bind resolves every required descendant by id in field order and
 * throws on the first absent one. Two entries, avatar_progress and bottomsheet_attachment, are
 * found as plain views and wrapped in their own binding classes, so callers reach their contents
 * through those nested binding objects.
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

public final class ActivityUserProfileBinding implements ViewBinding {
  /**
   * Returned by getRoot with the narrower LinearLayoutCompat type; unlike the other fields, it is
   * not public.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView availability;

  @NonNull
  public final MaterialButton avatarButton;

  @NonNull
  public final AppCompatImageView avatarImg;

  /**
   * A nested binding rather than a view: bind wraps the view found at avatar_progress with
   * ProgressbarAttachmentBinding.bind.
   */
  @NonNull
  public final ProgressbarAttachmentBinding avatarProgress;

  @NonNull
  public final ShimmerFrameLayout avatarShimmer;

  /**
   * Nested binding built by BottomsheetAttachmentBinding.bind from the view found at
   * bottomsheet_attachment.
   */
  @NonNull
  public final BottomsheetAttachmentBinding bottomsheetAttachment;

  @NonNull
  public final LinearLayoutCompat containerProfile;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final TextInputEditText emailTextEdit;

  @NonNull
  public final SoftTextInputLayout emailTextLayout;

  @NonNull
  public final TextInputEditText firstnameTextinput;

  @NonNull
  public final AppCompatImageView flag;

  @NonNull
  public final MaterialButton helpButton;

  @NonNull
  public final TextInputEditText lastnameTextinput;

  @NonNull
  public final MaterialButton passwordButton;

  @NonNull
  public final TextInputEditText passwordTextEdit;

  @NonNull
  public final SoftTextInputLayout passwordTextLayout;

  @NonNull
  public final TextInputEditText phoneTextinput;

  /**
   * A descendant found by id, not the root; the root here is a LinearLayoutCompat, so scroll and
   * getRoot are different views.
   */
  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final MaterialButton tfaDisableButton;

  @NonNull
  public final LinearLayoutCompat tfaEnable;

  @NonNull
  public final MaterialButton tfaEnableButton;

  @NonNull
  public final MaterialTextView tfaEnableHint;

  @NonNull
  public final Toolbar toolbar;

  private ActivityUserProfileBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView availability, @NonNull MaterialButton avatarButton,
      @NonNull AppCompatImageView avatarImg, @NonNull ProgressbarAttachmentBinding avatarProgress,
      @NonNull ShimmerFrameLayout avatarShimmer,
      @NonNull BottomsheetAttachmentBinding bottomsheetAttachment,
      @NonNull LinearLayoutCompat containerProfile, @NonNull MaterialButton deleteButton,
      @NonNull TextInputEditText emailTextEdit, @NonNull SoftTextInputLayout emailTextLayout,
      @NonNull TextInputEditText firstnameTextinput, @NonNull AppCompatImageView flag,
      @NonNull MaterialButton helpButton, @NonNull TextInputEditText lastnameTextinput,
      @NonNull MaterialButton passwordButton, @NonNull TextInputEditText passwordTextEdit,
      @NonNull SoftTextInputLayout passwordTextLayout, @NonNull TextInputEditText phoneTextinput,
      @NonNull NestedScrollView scroll, @NonNull MaterialButton tfaDisableButton,
      @NonNull LinearLayoutCompat tfaEnable, @NonNull MaterialButton tfaEnableButton,
      @NonNull MaterialTextView tfaEnableHint, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.availability = availability;
    this.avatarButton = avatarButton;
    this.avatarImg = avatarImg;
    this.avatarProgress = avatarProgress;
    this.avatarShimmer = avatarShimmer;
    this.bottomsheetAttachment = bottomsheetAttachment;
    this.containerProfile = containerProfile;
    this.deleteButton = deleteButton;
    this.emailTextEdit = emailTextEdit;
    this.emailTextLayout = emailTextLayout;
    this.firstnameTextinput = firstnameTextinput;
    this.flag = flag;
    this.helpButton = helpButton;
    this.lastnameTextinput = lastnameTextinput;
    this.passwordButton = passwordButton;
    this.passwordTextEdit = passwordTextEdit;
    this.passwordTextLayout = passwordTextLayout;
    this.phoneTextinput = phoneTextinput;
    this.scroll = scroll;
    this.tfaDisableButton = tfaDisableButton;
    this.tfaEnable = tfaEnable;
    this.tfaEnableButton = tfaEnableButton;
    this.tfaEnableHint = tfaEnableHint;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment; the root's layout parameters from the XML are then not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root, not parent; attachToParent true
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserProfileBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup assigns id first; a null result breaks out of this labelled block with id
    // pointing at the missing view, and nothing after it is searched. Views are checked in field
    // order, so a layout lacking both flag and toolbar reports flag.
    missingId: {
      id = R.id.availability;
      AppCompatImageView availability = ViewBindings.findChildViewById(rootView, id);
      if (availability == null) {
        break missingId;
      }

      id = R.id.avatar_button;
      MaterialButton avatarButton = ViewBindings.findChildViewById(rootView, id);
      if (avatarButton == null) {
        break missingId;
      }

      id = R.id.avatar_img;
      AppCompatImageView avatarImg = ViewBindings.findChildViewById(rootView, id);
      if (avatarImg == null) {
        break missingId;
      }

      id = R.id.avatar_progress;
      // Found as a plain View; this null check only proves the container exists before it is
      // handed to ProgressbarAttachmentBinding.bind.
      View avatarProgress = ViewBindings.findChildViewById(rootView, id);
      if (avatarProgress == null) {
        break missingId;
      }
      // The nested binding, not the raw view, is what the constructor stores in avatarProgress.
      ProgressbarAttachmentBinding binding_avatarProgress = ProgressbarAttachmentBinding.bind(avatarProgress);

      id = R.id.avatar_shimmer;
      ShimmerFrameLayout avatarShimmer = ViewBindings.findChildViewById(rootView, id);
      if (avatarShimmer == null) {
        break missingId;
      }

      id = R.id.bottomsheet_attachment;
      // Same pattern as avatar_progress: find the container as a plain View, check it, then wrap
      // it.
      View bottomsheetAttachment = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetAttachment == null) {
        break missingId;
      }
      // Stored in bottomsheetAttachment in place of the raw view.
      BottomsheetAttachmentBinding binding_bottomsheetAttachment = BottomsheetAttachmentBinding.bind(bottomsheetAttachment);

      id = R.id.container_profile;
      LinearLayoutCompat containerProfile = ViewBindings.findChildViewById(rootView, id);
      if (containerProfile == null) {
        break missingId;
      }

      id = R.id.delete_button;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.email_text_edit;
      TextInputEditText emailTextEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailTextEdit == null) {
        break missingId;
      }

      id = R.id.email_text_layout;
      SoftTextInputLayout emailTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailTextLayout == null) {
        break missingId;
      }

      id = R.id.firstname_textinput;
      TextInputEditText firstnameTextinput = ViewBindings.findChildViewById(rootView, id);
      if (firstnameTextinput == null) {
        break missingId;
      }

      id = R.id.flag;
      AppCompatImageView flag = ViewBindings.findChildViewById(rootView, id);
      if (flag == null) {
        break missingId;
      }

      id = R.id.help_button;
      MaterialButton helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.lastname_textinput;
      TextInputEditText lastnameTextinput = ViewBindings.findChildViewById(rootView, id);
      if (lastnameTextinput == null) {
        break missingId;
      }

      id = R.id.password_button;
      MaterialButton passwordButton = ViewBindings.findChildViewById(rootView, id);
      if (passwordButton == null) {
        break missingId;
      }

      id = R.id.password_text_edit;
      TextInputEditText passwordTextEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextEdit == null) {
        break missingId;
      }

      id = R.id.password_text_layout;
      SoftTextInputLayout passwordTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextLayout == null) {
        break missingId;
      }

      id = R.id.phone_textinput;
      TextInputEditText phoneTextinput = ViewBindings.findChildViewById(rootView, id);
      if (phoneTextinput == null) {
        break missingId;
      }

      id = R.id.scroll;
      // Looked up like any other child; this NestedScrollView sits inside the root rather than
      // being it.
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.tfa_disable_button;
      MaterialButton tfaDisableButton = ViewBindings.findChildViewById(rootView, id);
      if (tfaDisableButton == null) {
        break missingId;
      }

      id = R.id.tfa_enable;
      LinearLayoutCompat tfaEnable = ViewBindings.findChildViewById(rootView, id);
      if (tfaEnable == null) {
        break missingId;
      }

      id = R.id.tfa_enable_button;
      MaterialButton tfaEnableButton = ViewBindings.findChildViewById(rootView, id);
      if (tfaEnableButton == null) {
        break missingId;
      }

      id = R.id.tfa_enable_hint;
      MaterialTextView tfaEnableHint = ViewBindings.findChildViewById(rootView, id);
      if (tfaEnableHint == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so no @NonNull field receives null; the cast
      // requires the layout root to be a LinearLayoutCompat.
      return new ActivityUserProfileBinding((LinearLayoutCompat) rootView, availability, avatarButton,
          avatarImg, binding_avatarProgress, avatarShimmer, binding_bottomsheetAttachment,
          containerProfile, deleteButton, emailTextEdit, emailTextLayout, firstnameTextinput, flag,
          helpButton, lastnameTextinput, passwordButton, passwordTextEdit, passwordTextLayout,
          phoneTextinput, scroll, tfaDisableButton, tfaEnable, tfaEnableButton, tfaEnableHint,
          toolbar);
    }
    // getResourceName converts the id left by the failing lookup into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
