/*
 * Binds the fragment_tfa_enable_step2 layout: a LinearLayoutCompat root with two MaterialButtons,
 * buttonCopy and buttonNext, and a MaterialTextView named privateKey. bind resolves the three IDs
 * in that order before building the object. inflate with a parent uses that parent only for layout
 * params and attaches only on request.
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

public final class FragmentTfaEnableStep2Binding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton buttonCopy;

  @NonNull
  public final MaterialButton buttonNext;

  @NonNull
  public final MaterialTextView privateKey;

  private FragmentTfaEnableStep2Binding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton buttonCopy, @NonNull MaterialButton buttonNext,
      @NonNull MaterialTextView privateKey) {
    this.rootView = rootView;
    this.buttonCopy = buttonCopy;
    this.buttonNext = buttonNext;
    this.privateKey = privateKey;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTfaEnableStep2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no parent layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTfaEnableStep2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate never attaches, so the inflated root, not the parent, reaches bind; attachToParent
    // true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_tfa_enable_step2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTfaEnableStep2Binding bind(@NonNull View rootView) {
    // Any missing view breaks out with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.button_copy;
      MaterialButton buttonCopy = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopy == null) {
        break missingId;
      }

      id = R.id.button_next;
      // buttonCopy and buttonNext share a type, so only their IDs keep them apart; swapping the
      // IDs in the layout would swap the fields without any error.
      MaterialButton buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.private_key;
      MaterialTextView privateKey = ViewBindings.findChildViewById(rootView, id);
      if (privateKey == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayoutCompat.
      return new FragmentTfaEnableStep2Binding((LinearLayoutCompat) rootView, buttonCopy,
          buttonNext, privateKey);
    }
    // For example, if only private_key were absent, both button lookups pass, id equals
    // R.id.private_key at the break, and the message ends with id/private_key.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
