/*
 * Binds the activity_tfa layout to typed fields: a NestedScrollView root containing a form with a
 * TFAInput, a confirm button and a resend link. Inflation goes through the two inflate overloads
 * into bind. bind checks each required view in turn and throws on the first missing one.
 * scrollview is the root itself, so it always equals what getRoot returns.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.ui.views.LoadingButton;
import im.crisp.app.ui.views.tfa.TFAInput;

public final class ActivityTfaBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LoadingButton confirmButton;

  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final TFAInput input;

  @NonNull
  public final MaterialTextView resendLink;

  @NonNull
  public final NestedScrollView scrollview;

  @NonNull
  public final LinearLayoutCompat tfaForm;

  private ActivityTfaBinding(@NonNull NestedScrollView rootView,
      @NonNull LoadingButton confirmButton, @NonNull ConstraintLayout contentView,
      @NonNull TFAInput input, @NonNull MaterialTextView resendLink,
      @NonNull NestedScrollView scrollview, @NonNull LinearLayoutCompat tfaForm) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.contentView = contentView;
    this.input = input;
    this.resendLink = resendLink;
    this.scrollview = scrollview;
    this.tfaForm = tfaForm;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTfaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's XML layout parameters are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTfaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root; the explicit addView below then
    // attaches it only when asked, and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_tfa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTfaBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order confirm_button, contentView, input, resend_link, tfa_form; if both
    // input and tfa_form are missing, the exception names input, because the first null breaks
    // out.
    missingId: {
      id = R.id.confirm_button;
      LoadingButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.contentView;
      ConstraintLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.input;
      TFAInput input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.resend_link;
      MaterialTextView resendLink = ViewBindings.findChildViewById(rootView, id);
      if (resendLink == null) {
        break missingId;
      }

      // Not looked up: the root doubles as scrollview, and this cast, like the one in the
      // constructor call, fails if the root is not a NestedScrollView.
      NestedScrollView scrollview = (NestedScrollView) rootView;

      id = R.id.tfa_form;
      LinearLayoutCompat tfaForm = ViewBindings.findChildViewById(rootView, id);
      if (tfaForm == null) {
        break missingId;
      }

      return new ActivityTfaBinding((NestedScrollView) rootView, confirmButton, contentView, input,
          resendLink, scrollview, tfaForm);
    }
    // Only reached by a break; id still holds the failed lookup's id, which becomes a resource
    // name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
