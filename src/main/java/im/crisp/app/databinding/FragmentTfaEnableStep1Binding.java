/*
 * Binds the fragment_tfa_enable_step1 layout: a LinearLayoutCompat root holding a MaterialButton
 * and a MaterialTextView, exposed as button and description. inflate produces the root and hands
 * it to bind. bind resolves the two IDs and throws a NullPointerException naming whichever is
 * missing first.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class FragmentTfaEnableStep1Binding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final MaterialTextView description;

  private FragmentTfaEnableStep1Binding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton button, @NonNull MaterialTextView description) {
    this.rootView = rootView;
    this.button = button;
    this.description = description;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTfaEnableStep1Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTfaEnableStep1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here so bind gets the layout root; attaching with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.fragment_tfa_enable_step1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTfaEnableStep1Binding bind(@NonNull View rootView) {
    // Any missing view breaks out with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.button;
      // button is looked up before description, so if both are missing, the error names button.
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.description;
      MaterialTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayoutCompat.
      return new FragmentTfaEnableStep1Binding((LinearLayoutCompat) rootView, button, description);
    }
    // getResourceName turns the integer ID into a readable package:id/name string, for example one
    // ending in id/description when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
