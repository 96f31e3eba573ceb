/*
 * Binds one operator row of the assigned filter: a LinearLayoutCompat root with availability,
 * avatar and selected images, a divider, a name text and a shimmer container. inflate creates the
 * layout without letting the inflater attach it, attaches it through addView when asked, and hands
 * it to bind. bind, which can also be used on an existing view, looks up the six children in a
 * fixed order and throws a NullPointerException naming the first absent one. It casts the root
 * only after every child is found.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowFilterAssignedOperatorsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView filterAssignedOperatorAvailability;

  @NonNull
  public final AppCompatImageView filterAssignedOperatorAvatar;

  /**
   * Plain View type, so any widget with this id satisfies the lookup.
   */
  @NonNull
  public final View filterAssignedOperatorDivider;

  @NonNull
  public final MaterialTextView filterAssignedOperatorName;

  @NonNull
  public final AppCompatImageView filterAssignedOperatorSelected;

  @NonNull
  public final ShimmerFrameLayout filterAssignedOperatorShimmer;

  private RowFilterAssignedOperatorsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView filterAssignedOperatorAvailability,
      @NonNull AppCompatImageView filterAssignedOperatorAvatar, @NonNull View filterAssignedOperatorDivider,
      @NonNull MaterialTextView filterAssignedOperatorName,
      @NonNull AppCompatImageView filterAssignedOperatorSelected,
      @NonNull ShimmerFrameLayout filterAssignedOperatorShimmer) {
    this.rootView = rootView;
    this.filterAssignedOperatorAvailability = filterAssignedOperatorAvailability;
    this.filterAssignedOperatorAvatar = filterAssignedOperatorAvatar;
    this.filterAssignedOperatorDivider = filterAssignedOperatorDivider;
    this.filterAssignedOperatorName = filterAssignedOperatorName;
    this.filterAssignedOperatorSelected = filterAssignedOperatorSelected;
    this.filterAssignedOperatorShimmer = filterAssignedOperatorShimmer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFilterAssignedOperatorsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, giving a detached view with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFilterAssignedOperatorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so the parent only supplies layout params; a true
    // flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.row_filter_assigned_operators, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFilterAssignedOperatorsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Order is availability, avatar, divider, name, selected, shimmer; when several are absent,
      // only the earliest in this order is reported.
      id = R.id.filter_assigned_operator_availability;
      AppCompatImageView filterAssignedOperatorAvailability = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedOperatorAvailability == null) {
        break missingId;
      }

      id = R.id.filter_assigned_operator_avatar;
      AppCompatImageView filterAssignedOperatorAvatar = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedOperatorAvatar == null) {
        break missingId;
      }

      id = R.id.filter_assigned_operator_divider;
      View filterAssignedOperatorDivider = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedOperatorDivider == null) {
        break missingId;
      }

      id = R.id.filter_assigned_operator_name;
      MaterialTextView filterAssignedOperatorName = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedOperatorName == null) {
        break missingId;
      }

      id = R.id.filter_assigned_operator_selected;
      // A view with this id of another type fails with ClassCastException at this assignment, not
      // through the missing-id path.
      AppCompatImageView filterAssignedOperatorSelected = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedOperatorSelected == null) {
        break missingId;
      }

      id = R.id.filter_assigned_operator_shimmer;
      ShimmerFrameLayout filterAssignedOperatorShimmer = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedOperatorShimmer == null) {
        break missingId;
      }

      // A root that is not a LinearLayoutCompat passes all lookups and fails here with
      // ClassCastException.
      return new RowFilterAssignedOperatorsBinding((LinearLayoutCompat) rootView,
          filterAssignedOperatorAvailability, filterAssignedOperatorAvatar,
          filterAssignedOperatorDivider, filterAssignedOperatorName, filterAssignedOperatorSelected,
          filterAssignedOperatorShimmer);
    }
    // id was set just before the failed lookup, for example R.id.filter_assigned_operator_name
    // when only the name is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
