/*
 * Binds the row_conversation_message_content_image layout to typed, non-null fields for a blur
 * view, an image, an overlay button, a ShimmerFrameLayout and the root card. The inflate overloads
 * build the tree and hand its root to bind, which looks up each child by ID once and throws if one
 * is absent. The root CardView is held as both rootView and messageContent.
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

import com.facebook.shimmer.ShimmerFrameLayout;

import eightbitlab.com.blurview.BlurView;

import im.crisp.app.R;

public final class RowConversationMessageContentImageBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final AppCompatImageView image;

  /**
   * Points at the root card itself, the same object that getRoot returns.
   */
  @NonNull
  public final CardView messageContent;

  @NonNull
  public final AppCompatImageButton overlay;

  @NonNull
  public final ShimmerFrameLayout shimmer;

  private RowConversationMessageContentImageBinding(@NonNull CardView rootView,
      @NonNull BlurView blurView, @NonNull AppCompatImageView image,
      @NonNull CardView messageContent, @NonNull AppCompatImageButton overlay,
      @NonNull ShimmerFrameLayout shimmer) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.image = image;
    this.messageContent = messageContent;
    this.overlay = overlay;
    this.shimmer = shimmer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMessageContentImageBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMessageContentImageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the layout root comes back. parent must be non-null if
    // attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.row_conversation_message_content_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMessageContentImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order blur_view, image, overlay, shimmer. id is set before each one, so
    // the first null breaks out with that view's ID and the later lookups are skipped.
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

      // Throws ClassCastException here if the root is not a CardView.
      CardView messageContent = (CardView) rootView;

      id = R.id.overlay;
      AppCompatImageButton overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.shimmer;
      ShimmerFrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
      if (shimmer == null) {
        break missingId;
      }

      return new RowConversationMessageContentImageBinding((CardView) rootView, blurView, image,
          messageContent, overlay, shimmer);
    }
    // getResourceName turns the failing ID into a readable name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
