/*
 * Binds the row_conversation_message_content_animation layout to typed, non-null fields for its
 * blur view, image, overlay button and root card. The inflate overloads build the view tree and
 * pass its root to bind. bind looks up each child by ID once, so callers reuse the fields instead
 * of searching again. The root CardView is held twice, as rootView and as messageContent.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eightbitlab.com.blurview.BlurView;

import im.crisp.app.R;

public final class RowConversationMessageContentAnimationBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final CardView messageContent;

  @NonNull
  public final AppCompatImageButton overlay;

  private RowConversationMessageContentAnimationBinding(@NonNull CardView rootView,
      @NonNull BlurView blurView, @NonNull AppCompatImageView image,
      @NonNull CardView messageContent, @NonNull AppCompatImageButton overlay) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.image = image;
    this.messageContent = messageContent;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMessageContentAnimationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMessageContentAnimationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the layout's own root is returned and parent only supplies
    // layout params. parent must be non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.row_conversation_message_content_animation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMessageContentAnimationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break on the first null leaves id naming that view for
    // the message below.
    missingId: {
      id = R.id.blur_view;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CardView.
      CardView messageContent = (CardView) rootView;

      id = R.id.overlay;
      AppCompatImageButton overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      return new RowConversationMessageContentAnimationBinding((CardView) rootView, blurView, image,
          messageContent, overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
