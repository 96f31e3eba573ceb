/*
 * Binds the dialog_message_details layout to typed fields: six action buttons inside a GridLayout
 * that sits in a HorizontalScrollView, three text views for the message, and a user row with an
 * avatar, a nickname and a ShimmerFrameLayout. Callers either inflate the layout or bind an
 * existing tree; both paths end in bind. bind needs all fourteen children and builds the instance
 * only after the last one is found. References are set once, so showing or hiding a button changes
 * the view, never the binding.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class DialogMessageDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * The six button fields are independent references. Their placement inside buttonsContainer
   * comes from the layout, and this class keeps no list of them.
   */
  @NonNull
  public final MaterialButton buttonCancel;

  @NonNull
  public final MaterialButton buttonCopy;

  @NonNull
  public final MaterialButton buttonCopyvalue;

  @NonNull
  public final MaterialButton buttonEdit;

  @NonNull
  public final MaterialButton buttonRemove;

  @NonNull
  public final MaterialButton buttonReply;

  /**
   * The grid and its scroll container are bound separately from the buttons they hold, so both
   * must exist under their own ids.
   */
  @NonNull
  public final GridLayout buttonsContainer;

  @NonNull
  public final HorizontalScrollView buttonsScroll;

  @NonNull
  public final MaterialTextView content;

  @NonNull
  public final MaterialTextView origin;

  @NonNull
  public final MaterialTextView timestamp;

  @NonNull
  public final AppCompatImageView userAvatar;

  @NonNull
  public final MaterialTextView userNickname;

  /**
   * Bound as a required view like the rest; bind fails if user_shimmer is missing, even when
   * avatar and nickname exist.
   */
  @NonNull
  public final ShimmerFrameLayout userShimmer;

  /**
   * Private; bind is the only caller, and it passes all fourteen views in the same order they are
   * looked up.
   */
  private DialogMessageDetailsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton buttonCancel, @NonNull MaterialButton buttonCopy,
      @NonNull MaterialButton buttonCopyvalue, @NonNull MaterialButton buttonEdit,
      @NonNull MaterialButton buttonRemove, @NonNull MaterialButton buttonReply,
      @NonNull GridLayout buttonsContainer, @NonNull HorizontalScrollView buttonsScroll,
      @NonNull MaterialTextView content, @NonNull MaterialTextView origin,
      @NonNull MaterialTextView timestamp, @NonNull AppCompatImageView userAvatar,
      @NonNull MaterialTextView userNickname, @NonNull ShimmerFrameLayout userShimmer) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonCopy = buttonCopy;
    this.buttonCopyvalue = buttonCopyvalue;
    this.buttonEdit = buttonEdit;
    this.buttonRemove = buttonRemove;
    this.buttonReply = buttonReply;
    this.buttonsContainer = buttonsContainer;
    this.buttonsScroll = buttonsScroll;
    this.content = content;
    this.origin = origin;
    this.timestamp = timestamp;
    this.userAvatar = userAvatar;
    this.userNickname = userNickname;
    this.userShimmer = userShimmer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMessageDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMessageDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the LinearLayoutCompat root and not parent. When
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.dialog_message_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMessageDetailsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.button_cancel;
      MaterialButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_copy;
      MaterialButton buttonCopy = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopy == null) {
        break missingId;
      }

      id = R.id.button_copyvalue;
      MaterialButton buttonCopyvalue = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopyvalue == null) {
        break missingId;
      }

      id = R.id.button_edit;
      MaterialButton buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.button_remove;
      MaterialButton buttonRemove = ViewBindings.findChildViewById(rootView, id);
      if (buttonRemove == null) {
        break missingId;
      }

      id = R.id.button_reply;
      MaterialButton buttonReply = ViewBindings.findChildViewById(rootView, id);
      if (buttonReply == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      // Each lookup assigns the generic result to the declared type, so a view of another class
      // under this id throws ClassCastException rather than the missing-view error.
      GridLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.buttons_scroll;
      HorizontalScrollView buttonsScroll = ViewBindings.findChildViewById(rootView, id);
      if (buttonsScroll == null) {
        break missingId;
      }

      id = R.id.content;
      MaterialTextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.origin;
      MaterialTextView origin = ViewBindings.findChildViewById(rootView, id);
      if (origin == null) {
        break missingId;
      }

      id = R.id.timestamp;
      MaterialTextView timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      AppCompatImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_nickname;
      MaterialTextView userNickname = ViewBindings.findChildViewById(rootView, id);
      if (userNickname == null) {
        break missingId;
      }

      id = R.id.user_shimmer;
      // The last lookup; if it succeeds, no break has run and control falls through to the return
      // below.
      ShimmerFrameLayout userShimmer = ViewBindings.findChildViewById(rootView, id);
      if (userShimmer == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayoutCompat, after all fourteen
      // children were found.
      return new DialogMessageDetailsBinding((LinearLayoutCompat) rootView, buttonCancel,
          buttonCopy, buttonCopyvalue, buttonEdit, buttonRemove, buttonReply, buttonsContainer,
          buttonsScroll, content, origin, timestamp, userAvatar, userNickname, userShimmer);
    }
    // Reached only through a break, with id holding the first failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
