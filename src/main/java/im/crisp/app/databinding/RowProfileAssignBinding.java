/*
 * Gives typed access to the views of the row_profile_assign layout: a linear root with an avatar
 * frame, availability and avatar images, a shimmer layout and a name text. Either inflate overload
 * feeds bind, which looks up the five child ids in a fixed order and stops at the first one
 * missing. Since the private constructor is reached only after every lookup succeeds, a built
 * instance holds no null view.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowProfileAssignBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final FrameLayout avatar;

  @NonNull
  public final AppCompatImageView avatarAvailability;

  @NonNull
  public final AppCompatImageView avatarImg;

  @NonNull
  public final ShimmerFrameLayout avatarShimmer;

  @NonNull
  public final MaterialTextView name;

  private RowProfileAssignBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull FrameLayout avatar, @NonNull AppCompatImageView avatarAvailability,
      @NonNull AppCompatImageView avatarImg, @NonNull ShimmerFrameLayout avatarShimmer,
      @NonNull MaterialTextView name) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.avatarAvailability = avatarAvailability;
    this.avatarImg = avatarImg;
    this.avatarShimmer = avatarShimmer;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowProfileAssignBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the row is built without parent layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowProfileAssignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated against the parent for its layout params but is not attached. The
    // addView below attaches it only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.row_profile_assign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowProfileAssignBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.avatar;
      FrameLayout avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.avatar_availability;
      AppCompatImageView avatarAvailability = ViewBindings.findChildViewById(rootView, id);
      if (avatarAvailability == null) {
        break missingId;
      }

      // If avatar and avatar_availability are found but avatar_img is not, the break leaves id at
      // R.id.avatar_img, and the thrown message names that id.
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

      id = R.id.name;
      MaterialTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the given view is not a LinearLayoutCompat,
      // even when every child was found.
      return new RowProfileAssignBinding((LinearLayoutCompat) rootView, avatar, avatarAvailability,
          avatarImg, avatarShimmer, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
