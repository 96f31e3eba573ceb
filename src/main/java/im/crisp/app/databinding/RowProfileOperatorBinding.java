/*
 * Gives typed access to the eight child views of the row_profile_operator layout under a linear
 * root: a button frame, an assigned layout, availability and avatar images, a nickname text, a
 * shimmer layout, and the none and text labels. Either inflate overload leads to bind, which looks
 * up the eight ids one by one. It builds the binding only if all are found and otherwise throws,
 * naming the first absent id. Nothing here sets visibility or content; callers handle that through
 * the public fields.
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

public final class RowProfileOperatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final FrameLayout operatorButton;

  @NonNull
  public final LinearLayoutCompat operatorButtonAssigned;

  @NonNull
  public final AppCompatImageView operatorButtonAssignedAvailability;

  @NonNull
  public final AppCompatImageView operatorButtonAssignedAvatar;

  @NonNull
  public final MaterialTextView operatorButtonAssignedNickname;

  @NonNull
  public final ShimmerFrameLayout operatorButtonAssignedShimmer;

  @NonNull
  public final MaterialTextView operatorButtonNone;

  @NonNull
  public final MaterialTextView operatorButtonText;

  private RowProfileOperatorBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull FrameLayout operatorButton,
      @NonNull LinearLayoutCompat operatorButtonAssigned,
      @NonNull AppCompatImageView operatorButtonAssignedAvailability,
      @NonNull AppCompatImageView operatorButtonAssignedAvatar,
      @NonNull MaterialTextView operatorButtonAssignedNickname,
      @NonNull ShimmerFrameLayout operatorButtonAssignedShimmer,
      @NonNull MaterialTextView operatorButtonNone, @NonNull MaterialTextView operatorButtonText) {
    this.rootView = rootView;
    this.operatorButton = operatorButton;
    this.operatorButtonAssigned = operatorButtonAssigned;
    this.operatorButtonAssignedAvailability = operatorButtonAssignedAvailability;
    this.operatorButtonAssignedAvatar = operatorButtonAssignedAvatar;
    this.operatorButtonAssignedNickname = operatorButtonAssignedNickname;
    this.operatorButtonAssignedShimmer = operatorButtonAssignedShimmer;
    this.operatorButtonNone = operatorButtonNone;
    this.operatorButtonText = operatorButtonText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowProfileOperatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root carries no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowProfileOperatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. The check below attaches the row by hand,
    // and a true flag with a null parent throws there.
    View root = inflater.inflate(R.layout.row_profile_operator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowProfileOperatorBinding bind(@NonNull View rootView) {
    // Set before every lookup so the error after the block can name whichever id was last tried.
    int id;
    missingId: {
      // A break leaves this labeled block and skips the constructor call, jumping straight to
      // building the error.
      id = R.id.operator_button;
      FrameLayout operatorButton = ViewBindings.findChildViewById(rootView, id);
      if (operatorButton == null) {
        break missingId;
      }

      id = R.id.operator_button_assigned;
      LinearLayoutCompat operatorButtonAssigned = ViewBindings.findChildViewById(rootView, id);
      if (operatorButtonAssigned == null) {
        break missingId;
      }

      id = R.id.operator_button_assigned_availability;
      AppCompatImageView operatorButtonAssignedAvailability = ViewBindings.findChildViewById(rootView, id);
      if (operatorButtonAssignedAvailability == null) {
        break missingId;
      }

      id = R.id.operator_button_assigned_avatar;
      AppCompatImageView operatorButtonAssignedAvatar = ViewBindings.findChildViewById(rootView, id);
      if (operatorButtonAssignedAvatar == null) {
        break missingId;
      }

      id = R.id.operator_button_assigned_nickname;
      MaterialTextView operatorButtonAssignedNickname = ViewBindings.findChildViewById(rootView, id);
      if (operatorButtonAssignedNickname == null) {
        break missingId;
      }

      // For example, if the first five ids resolve but operator_button_assigned_shimmer does not,
      // id stays at that value and the exception names it. Later ids such as operator_button_none
      // are not checked at all.
      id = R.id.operator_button_assigned_shimmer;
      ShimmerFrameLayout operatorButtonAssignedShimmer = ViewBindings.findChildViewById(rootView, id);
      if (operatorButtonAssignedShimmer == null) {
        break missingId;
      }

      id = R.id.operator_button_none;
      MaterialTextView operatorButtonNone = ViewBindings.findChildViewById(rootView, id);
      if (operatorButtonNone == null) {
        break missingId;
      }

      id = R.id.operator_button_text;
      MaterialTextView operatorButtonText = ViewBindings.findChildViewById(rootView, id);
      if (operatorButtonText == null) {
        break missingId;
      }

      // Only now is the root cast, so a root of another type throws ClassCastException even though
      // all eight children were found.
      return new RowProfileOperatorBinding((LinearLayoutCompat) rootView, operatorButton,
          operatorButtonAssigned, operatorButtonAssignedAvailability, operatorButtonAssignedAvatar,
          operatorButtonAssignedNickname, operatorButtonAssignedShimmer, operatorButtonNone,
          operatorButtonText);
    }
    // getResourceName gives the package-qualified entry name of the id, which is joined to the
    // fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than null being returned, so callers get either a
    // full binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
