/*
 * Binds the row_command_operator layout, which has a linear-layout root. It exposes an avatar
 * image, a nickname text view and a shimmer container. inflate creates the tree and passes it to
 * bind. bind looks the three children up in the order avatar, nickname, shimmer and throws on the
 * first that is absent. The holder is immutable, so one instance matches one inflated row.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowCommandOperatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * R ids are app-wide ints, so operator_avatar is the same numeric id in every layout that uses
   * it. Only the lookup under this root picks the view, and the assignment here expects a
   * ShapeableImageView.
   */
  @NonNull
  public final ShapeableImageView operatorAvatar;

  @NonNull
  public final MaterialTextView operatorNickname;

  @NonNull
  public final ShimmerFrameLayout operatorShimmer;

  private RowCommandOperatorBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ShapeableImageView operatorAvatar, @NonNull MaterialTextView operatorNickname,
      @NonNull ShimmerFrameLayout operatorShimmer) {
    this.rootView = rootView;
    this.operatorAvatar = operatorAvatar;
    this.operatorNickname = operatorNickname;
    this.operatorShimmer = operatorShimmer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCommandOperatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCommandOperatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the explicit addView below does. This keeps the returned root
    // as the layout's own view and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_command_operator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCommandOperatorBinding bind(@NonNull View rootView) {
    int id;
    // Worked case: avatar and nickname are found but the shimmer is missing. id is
    // operator_shimmer at the break, and the exception message names it.
    missingId: {
      id = R.id.operator_avatar;
      ShapeableImageView operatorAvatar = ViewBindings.findChildViewById(rootView, id);
      if (operatorAvatar == null) {
        break missingId;
      }

      id = R.id.operator_nickname;
      MaterialTextView operatorNickname = ViewBindings.findChildViewById(rootView, id);
      if (operatorNickname == null) {
        break missingId;
      }

      id = R.id.operator_shimmer;
      ShimmerFrameLayout operatorShimmer = ViewBindings.findChildViewById(rootView, id);
      if (operatorShimmer == null) {
        break missingId;
      }

      // The root cast runs last, after all three children were found.
      return new RowCommandOperatorBinding((LinearLayoutCompat) rootView, operatorAvatar,
          operatorNickname, operatorShimmer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
