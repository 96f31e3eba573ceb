/*
 * Binds the row_conversation_message layout, a linear-layout root holding seven child views. They
 * are a message line, a view stub placeholder for the message content, operator and visitor avatar
 * images each with a shimmer container, and a translation flag image. inflate builds the row and
 * hands it to bind. bind resolves all seven children by id in declaration order and throws naming
 * the first absent one. The holder is immutable and refers to the stub itself, not to whatever
 * view the stub later inflates into.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;

public final class RowConversationMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A ViewStub is replaced in the hierarchy when it is inflated, but this field keeps pointing at
   * the stub. Callers need the view returned by the stub's inflate to reach the content.
   */
  @NonNull
  public final ViewStub messageContentPlaceholder;

  @NonNull
  public final LinearLayout messageLine;

  @NonNull
  public final AppCompatImageView operatorAvatar;

  /**
   * Operator and visitor avatars and shimmers are all required, so the layout must contain both
   * sides for bind to succeed.
   */
  @NonNull
  public final ShimmerFrameLayout operatorShimmer;

  @NonNull
  public final AppCompatImageView translationFlag;

  @NonNull
  public final AppCompatImageView visitorAvatar;

  @NonNull
  public final ShimmerFrameLayout visitorShimmer;

  private RowConversationMessageBinding(@NonNull LinearLayout rootView,
      @NonNull ViewStub messageContentPlaceholder, @NonNull LinearLayout messageLine,
      @NonNull AppCompatImageView operatorAvatar, @NonNull ShimmerFrameLayout operatorShimmer,
      @NonNull AppCompatImageView translationFlag, @NonNull AppCompatImageView visitorAvatar,
      @NonNull ShimmerFrameLayout visitorShimmer) {
    this.rootView = rootView;
    this.messageContentPlaceholder = messageContentPlaceholder;
    this.messageLine = messageLine;
    this.operatorAvatar = operatorAvatar;
    this.operatorShimmer = operatorShimmer;
    this.translationFlag = translationFlag;
    this.visitorAvatar = visitorAvatar;
    this.visitorShimmer = visitorShimmer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: nothing is attached and no parent layout params are built.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root handed to bind is this layout's LinearLayout. parent
    // must be non-null when attachToParent is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.row_conversation_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The stub is looked up like any child. Binding a root whose stub was already inflated fails
      // here unless some view with this id is still under the root.
      id = R.id.message_content_placeholder;
      ViewStub messageContentPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (messageContentPlaceholder == null) {
        break missingId;
      }

      id = R.id.message_line;
      LinearLayout messageLine = ViewBindings.findChildViewById(rootView, id);
      if (messageLine == null) {
        break missingId;
      }

      // operator_avatar is an app-wide id shared with other layouts; under this root it is
      // expected to be an AppCompatImageView.
      id = R.id.operator_avatar;
      AppCompatImageView operatorAvatar = ViewBindings.findChildViewById(rootView, id);
      if (operatorAvatar == null) {
        break missingId;
      }

      id = R.id.operator_shimmer;
      ShimmerFrameLayout operatorShimmer = ViewBindings.findChildViewById(rootView, id);
      if (operatorShimmer == null) {
        break missingId;
      }

      id = R.id.translation_flag;
      AppCompatImageView translationFlag = ViewBindings.findChildViewById(rootView, id);
      if (translationFlag == null) {
        break missingId;
      }

      id = R.id.visitor_avatar;
      AppCompatImageView visitorAvatar = ViewBindings.findChildViewById(rootView, id);
      if (visitorAvatar == null) {
        break missingId;
      }

      // Last check: if only visitor_shimmer is missing, id reaches the message as visitor_shimmer
      // after six successful lookups.
      id = R.id.visitor_shimmer;
      ShimmerFrameLayout visitorShimmer = ViewBindings.findChildViewById(rootView, id);
      if (visitorShimmer == null) {
        break missingId;
      }

      // The root is cast only after all seven children were found.
      return new RowConversationMessageBinding((LinearLayout) rootView, messageContentPlaceholder,
          messageLine, operatorAvatar, operatorShimmer, translationFlag, visitorAvatar,
          visitorShimmer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
