/*
 * Holds direct references to the views of the row_carousel layout so callers skip repeated
 * lookups. Either inflate overload creates the layout and passes its root to bind. bind looks up
 * six child views by id, checks that each is present and builds the holder. bind can also wrap a
 * row that was inflated elsewhere. The card root also serves as targetContent. Every field is
 * final and set once in the private constructor, so one binding always matches one view tree.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import eightbitlab.com.blurview.BlurView;

import im.crisp.app.R;

public final class RowCarouselBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final RecyclerView targetActions;

  /**
   * Same object as the root returned by getRoot(), because bind casts the root itself instead of
   * looking up a child.
   */
  @NonNull
  public final CardView targetContent;

  @NonNull
  public final MaterialTextView targetDescription;

  @NonNull
  public final AppCompatImageView targetImage;

  @NonNull
  public final ShimmerFrameLayout targetShimmer;

  @NonNull
  public final MaterialTextView targetTitle;

  private RowCarouselBinding(@NonNull CardView rootView, @NonNull BlurView blurView,
      @NonNull RecyclerView targetActions, @NonNull CardView targetContent,
      @NonNull MaterialTextView targetDescription, @NonNull AppCompatImageView targetImage,
      @NonNull ShimmerFrameLayout targetShimmer, @NonNull MaterialTextView targetTitle) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.targetActions = targetActions;
    this.targetContent = targetContent;
    this.targetDescription = targetDescription;
    this.targetImage = targetImage;
    this.targetShimmer = targetShimmer;
    this.targetTitle = targetTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so nothing is attached and the inflated root gets no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so bind always receives the layout's own root and not
    // the parent. The parent is still passed so that layout params are built for it. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.row_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCarouselBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so breaking out of this labelled block leaves id
    // naming the first missing view. For example, if blur_view is found but target_actions is not,
    // the exception names target_actions and the later ids are never checked.
    missingId: {
      id = R.id.blur_view;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.target_actions;
      RecyclerView targetActions = ViewBindings.findChildViewById(rootView, id);
      if (targetActions == null) {
        break missingId;
      }

      // A root that is not a CardView fails here with ClassCastException, not with the missing-id
      // exception below.
      CardView targetContent = (CardView) rootView;

      id = R.id.target_description;
      MaterialTextView targetDescription = ViewBindings.findChildViewById(rootView, id);
      if (targetDescription == null) {
        break missingId;
      }

      id = R.id.target_image;
      AppCompatImageView targetImage = ViewBindings.findChildViewById(rootView, id);
      if (targetImage == null) {
        break missingId;
      }

      id = R.id.target_shimmer;
      ShimmerFrameLayout targetShimmer = ViewBindings.findChildViewById(rootView, id);
      if (targetShimmer == null) {
        break missingId;
      }

      id = R.id.target_title;
      MaterialTextView targetTitle = ViewBindings.findChildViewById(rootView, id);
      if (targetTitle == null) {
        break missingId;
      }

      return new RowCarouselBinding((CardView) rootView, blurView, targetActions, targetContent,
          targetDescription, targetImage, targetShimmer, targetTitle);
    }
    // Reached only through a break; turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
