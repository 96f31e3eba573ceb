/*
 * Binds the dialog_shortcut_tag layout, whose root is a SoftTextInputLayout holding one
 * FocusedTextInputEditText with id edit. Both inflate overloads funnel into bind, which performs
 * the single lookup and throws at once if that view is absent.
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

public final class DialogShortcutTagBinding implements ViewBinding {
  @NonNull
  private final SoftTextInputLayout rootView;

  @NonNull
  public final FocusedTextInputEditText edit;

  private DialogShortcutTagBinding(@NonNull SoftTextInputLayout rootView,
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
  public static DialogShortcutTagBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into LayoutParams, and the
    // view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShortcutTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_shortcut_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShortcutTagBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.edit;
      FocusedTextInputEditText edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a SoftTextInputLayout. bind
      // therefore accepts only a view whose root has that type, such as one inflated from this
      // layout.
      return new DialogShortcutTagBinding((SoftTextInputLayout) rootView, edit);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // which view is missing rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
