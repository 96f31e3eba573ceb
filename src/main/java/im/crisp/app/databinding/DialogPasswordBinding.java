/*
 * Binds the dialog_password layout, whose root is a SoftTextInputLayout wrapping one
 * FocusedTextInputEditText, to typed fields. Inflating or binding an existing view both end in
 * bind, which needs only the edit child before it builds the instance.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.crisp.app.R;
import im.crisp.app.ui.views.FocusedTextInputEditText;
import im.crisp.app.ui.views.SoftTextInputLayout;

public final class DialogPasswordBinding implements ViewBinding {
  /**
   * Unlike the other dialogs, the root is the input layout itself, so getRoot returns the
   * SoftTextInputLayout directly.
   */
  @NonNull
  private final SoftTextInputLayout rootView;

  @NonNull
  public final FocusedTextInputEditText edit;

  private DialogPasswordBinding(@NonNull SoftTextInputLayout rootView,
      @NonNull FocusedTextInputEditText edit) {
    this.rootView = rootView;
    this.edit = edit;
  }

  @Override
  @NonNull
  public SoftTextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the root, not parent, is bound; attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPasswordBinding bind(@NonNull View rootView) {
    // A single lookup with an inline error path; a missing edit gives a message ending in id/edit.
    int id = R.id.edit;
    FocusedTextInputEditText edit = ViewBindings.findChildViewById(rootView, id);
    if (edit == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if rootView is not a SoftTextInputLayout, even when edit was
    // found.
    return new DialogPasswordBinding((SoftTextInputLayout) rootView, edit);
  }
}
