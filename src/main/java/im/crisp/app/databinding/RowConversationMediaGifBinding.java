/*
 * Holds the views of the row_conversation_media_gif layout, which has a frame-layout root. They
 * are two shapeable images, gifImage and gifOverlay, and a shimmer container. inflate inflates the
 * row and calls bind. bind resolves the children by id in a fixed order and returns an immutable
 * holder. If a child is missing, bind throws with the name of the first missing id.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.imageview.ShapeableImageView;

import im.crisp.app.R;

public final class RowConversationMediaGifBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ShapeableImageView gifImage;

  /**
   * Same view type as gifImage, so only the ids keep the two apart. If both carried one id, the
   * lookup would return the same view for both fields.
   */
  @NonNull
  public final ShapeableImageView gifOverlay;

  @NonNull
  public final ShimmerFrameLayout gifShimmer;

  private RowConversationMediaGifBinding(@NonNull FrameLayout rootView,
      @NonNull ShapeableImageView gifImage, @NonNull ShapeableImageView gifOverlay,
      @NonNull ShimmerFrameLayout gifShimmer) {
    this.rootView = rootView;
    this.gifImage = gifImage;
    this.gifOverlay = gifOverlay;
    this.gifShimmer = gifShimmer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMediaGifBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMediaGifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, so bind always receives this layout's FrameLayout
    // root. The addView call requires a parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_conversation_media_gif, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMediaGifBinding bind(@NonNull View rootView) {
    int id;
    // Example: if gif_image and gif_overlay are present and gif_shimmer is absent, the break
    // leaves id as gif_shimmer for the message.
    missingId: {
      id = R.id.gif_image;
      ShapeableImageView gifImage = ViewBindings.findChildViewById(rootView, id);
      if (gifImage == null) {
        break missingId;
      }

      id = R.id.gif_overlay;
      ShapeableImageView gifOverlay = ViewBindings.findChildViewById(rootView, id);
      if (gifOverlay == null) {
        break missingId;
      }

      id = R.id.gif_shimmer;
      ShimmerFrameLayout gifShimmer = ViewBindings.findChildViewById(rootView, id);
      if (gifShimmer == null) {
        break missingId;
      }

      // A root other than a FrameLayout fails here with ClassCastException.
      return new RowConversationMediaGifBinding((FrameLayout) rootView, gifImage, gifOverlay,
          gifShimmer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
