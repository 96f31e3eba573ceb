/*
 * Binds the all-operators filter row: a FrameLayout root containing an availability image, an
 * avatar image and a shimmer container. inflate creates the layout detached and passes it to bind,
 * which can also be used on an existing view. bind finds the three children in order and throws a
 * NullPointerException naming the first one absent.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;

public final class RowFilterAssignedAllBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView filterAssignedAllAvailability;

  @NonNull
  public final AppCompatImageView filterAssignedAllAvatar;

  @NonNull
  public final ShimmerFrameLayout filterAssignedAllShimmer;

  private RowFilterAssignedAllBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView filterAssignedAllAvailability,
      @NonNull AppCompatImageView filterAssignedAllAvatar,
      @NonNull ShimmerFrameLayout filterAssignedAllShimmer) {
    this.rootView = rootView;
    this.filterAssignedAllAvailability = filterAssignedAllAvailability;
    this.filterAssignedAllAvatar = filterAssignedAllAvatar;
    this.filterAssignedAllShimmer = filterAssignedAllShimmer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFilterAssignedAllBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the view is built detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFilterAssignedAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attachment waits for addView below, which
    // throws when attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.row_filter_assigned_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFilterAssignedAllBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Lookup order is availability, avatar, shimmer, so if the avatar and shimmer are both
      // absent, only the avatar id is reported.
      id = R.id.filter_assigned_all_availability;
      AppCompatImageView filterAssignedAllAvailability = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedAllAvailability == null) {
        break missingId;
      }

      id = R.id.filter_assigned_all_avatar;
      AppCompatImageView filterAssignedAllAvatar = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedAllAvatar == null) {
        break missingId;
      }

      id = R.id.filter_assigned_all_shimmer;
      ShimmerFrameLayout filterAssignedAllShimmer = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedAllShimmer == null) {
        break missingId;
      }

      // The FrameLayout cast runs after all lookups, so a root of another type passes them and
      // fails here with ClassCastException.
      return new RowFilterAssignedAllBinding((FrameLayout) rootView,
          filterAssignedAllAvailability, filterAssignedAllAvatar, filterAssignedAllShimmer);
    }
    // id holds the last id tried, which is the missing one, since each break follows its own
    // assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
