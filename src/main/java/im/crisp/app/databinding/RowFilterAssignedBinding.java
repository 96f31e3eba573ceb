/*
 * Binds the assigned filter row: a ConstraintLayout root holding a LinearLayoutCompat row, a
 * divider, expand, icon and selected images, an operators RecyclerView, a shimmer container and a
 * text view. inflate creates the view detached, attaches it with addView when asked, and hands it
 * to bind, which may also be called on a view inflated elsewhere. bind looks up the eight children
 * in a fixed order, keeping the current id so the first absent child is named in a
 * NullPointerException. Only after all children are found does it cast the root and build the
 * binding.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowFilterAssignedBinding implements ViewBinding {
  /**
   * Returned by getRoot only; filterAssigned is a separate child found by id, not this root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat filterAssigned;

  /**
   * Declared as plain View, so any widget type with this id is accepted.
   */
  @NonNull
  public final View filterAssignedDivider;

  @NonNull
  public final AppCompatImageView filterAssignedExpand;

  @NonNull
  public final AppCompatImageView filterAssignedIcon;

  @NonNull
  public final RecyclerView filterAssignedOperators;

  @NonNull
  public final AppCompatImageView filterAssignedSelected;

  @NonNull
  public final ShimmerFrameLayout filterAssignedShimmer;

  @NonNull
  public final MaterialTextView filterAssignedText;

  private RowFilterAssignedBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat filterAssigned, @NonNull View filterAssignedDivider,
      @NonNull AppCompatImageView filterAssignedExpand,
      @NonNull AppCompatImageView filterAssignedIcon,
      @NonNull RecyclerView filterAssignedOperators,
      @NonNull AppCompatImageView filterAssignedSelected,
      @NonNull ShimmerFrameLayout filterAssignedShimmer,
      @NonNull MaterialTextView filterAssignedText) {
    this.rootView = rootView;
    this.filterAssigned = filterAssigned;
    this.filterAssignedDivider = filterAssignedDivider;
    this.filterAssignedExpand = filterAssignedExpand;
    this.filterAssignedIcon = filterAssignedIcon;
    this.filterAssignedOperators = filterAssignedOperators;
    this.filterAssignedSelected = filterAssignedSelected;
    this.filterAssignedShimmer = filterAssignedShimmer;
    this.filterAssignedText = filterAssignedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFilterAssignedBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the result is detached and lacks container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFilterAssignedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; attaching is done by addView, which throws when the
    // flag is true and parent is null.
    View root = inflater.inflate(R.layout.row_filter_assigned, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFilterAssignedBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // filter_assigned is searched for beneath the root rather than taken from it, so it can be
      // missing like any other child.
      id = R.id.filter_assigned;
      LinearLayoutCompat filterAssigned = ViewBindings.findChildViewById(rootView, id);
      if (filterAssigned == null) {
        break missingId;
      }

      id = R.id.filter_assigned_divider;
      View filterAssignedDivider = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedDivider == null) {
        break missingId;
      }

      id = R.id.filter_assigned_expand;
      AppCompatImageView filterAssignedExpand = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedExpand == null) {
        break missingId;
      }

      id = R.id.filter_assigned_icon;
      AppCompatImageView filterAssignedIcon = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedIcon == null) {
        break missingId;
      }

      id = R.id.filter_assigned_operators;
      // A view with this id that is not a RecyclerView fails the assignment with
      // ClassCastException instead of taking the missing-id path.
      RecyclerView filterAssignedOperators = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedOperators == null) {
        break missingId;
      }

      id = R.id.filter_assigned_selected;
      AppCompatImageView filterAssignedSelected = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedSelected == null) {
        break missingId;
      }

      id = R.id.filter_assigned_shimmer;
      ShimmerFrameLayout filterAssignedShimmer = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedShimmer == null) {
        break missingId;
      }

      id = R.id.filter_assigned_text;
      MaterialTextView filterAssignedText = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedText == null) {
        break missingId;
      }

      // The root is cast only here, so a non-ConstraintLayout root still passes every lookup
      // before failing with ClassCastException.
      return new RowFilterAssignedBinding((ConstraintLayout) rootView, filterAssigned,
          filterAssignedDivider, filterAssignedExpand, filterAssignedIcon, filterAssignedOperators,
          filterAssignedSelected, filterAssignedShimmer, filterAssignedText);
    }
    // For example, if only the shimmer is absent, id is R.id.filter_assigned_shimmer and its full
    // resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
