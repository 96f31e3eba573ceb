/*
 * Binds the dialog_account_delete layout, a LinearLayoutCompat root holding one
 * FocusedTextInputEditText, to typed fields. Inflating or binding an existing view both end in
 * bind, which needs only the single edit view. With just one child, bind uses a plain null check
 * and no labeled block.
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

import im.crisp.app.R;
import im.crisp.app.ui.views.FocusedTextInputEditText;

public final class DialogAccountDeleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final FocusedTextInputEditText edit;

  /**
   * Private, so instances come only from bind after edit was found.
   */
  private DialogAccountDeleteBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull FocusedTextInputEditText edit) {
    this.rootView = rootView;
    this.edit = edit;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAccountDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAccountDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is forced to false so inflate returns the root itself; when attachToParent is true,
    // parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.dialog_account_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAccountDeleteBinding bind(@NonNull View rootView) {
    // With one lookup, the error path sits inline. A missing edit produces a message ending in
    // id/edit.
    int id = R.id.edit;
    FocusedTextInputEditText edit = ViewBindings.findChildViewById(rootView, id);
    if (edit == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if rootView is not a LinearLayoutCompat.
    return new DialogAccountDeleteBinding((LinearLayoutCompat) rootView, edit);
  }
}
