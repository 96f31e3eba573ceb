/*
 * Binds the fragment_tfa_enable_step3 layout: a LinearLayoutCompat root with a MaterialButton and
 * a TFAInput, exposed as button and input. inflate produces the root and hands it to bind. bind
 * looks up both IDs in order and throws a NullPointerException naming the first one missing.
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

import im.crisp.app.R;
import im.crisp.app.ui.views.tfa.TFAInput;

public final class FragmentTfaEnableStep3Binding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final TFAInput input;

  private FragmentTfaEnableStep3Binding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton button, @NonNull TFAInput input) {
    this.rootView = rootView;
    this.button = button;
    this.input = input;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTfaEnableStep3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTfaEnableStep3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate never attaches, so bind receives the inflated root; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_tfa_enable_step3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTfaEnableStep3Binding bind(@NonNull View rootView) {
    // Any missing view breaks out with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.input;
      // A view with the input ID whose class is not TFAInput throws ClassCastException at this
      // assignment instead of yielding null.
      TFAInput input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayoutCompat.
      return new FragmentTfaEnableStep3Binding((LinearLayoutCompat) rootView, button, input);
    }
    // If only input is absent, button has already passed, id equals R.id.input, and the message
    // ends with id/input.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
