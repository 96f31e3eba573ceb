/*
 * Binds the row_shortcuts_item layout, a LinearLayoutCompat row with two text views and an image
 * button, to typed fields. Both inflate overloads lead into bind. bind resolves the three children
 * in order and either returns a complete binding or throws, naming the first child it could not
 * find.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowShortcutsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialTextView shortcutBang;

  @NonNull
  public final AppCompatImageButton shortcutDelete;

  @NonNull
  public final MaterialTextView shortcutText;

  private RowShortcutsItemBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialTextView shortcutBang, @NonNull AppCompatImageButton shortcutDelete,
      @NonNull MaterialTextView shortcutText) {
    this.rootView = rootView;
    this.shortcutBang = shortcutBang;
    this.shortcutDelete = shortcutDelete;
    this.shortcutText = shortcutText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowShortcutsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowShortcutsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only to build layout parameters, and the optional attach follows.
    // With attachToParent true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.row_shortcuts_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowShortcutsItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing child can be reported by name.
    int id;
    missingId: {
      id = R.id.shortcut_bang;
      // Order matters for the error. If shortcut_bang is present but shortcut_delete is missing,
      // the block exits with id still holding R.id.shortcut_delete, and shortcut_text is never
      // looked up.
      MaterialTextView shortcutBang = ViewBindings.findChildViewById(rootView, id);
      if (shortcutBang == null) {
        break missingId;
      }

      id = R.id.shortcut_delete;
      AppCompatImageButton shortcutDelete = ViewBindings.findChildViewById(rootView, id);
      if (shortcutDelete == null) {
        break missingId;
      }

      id = R.id.shortcut_text;
      MaterialTextView shortcutText = ViewBindings.findChildViewById(rootView, id);
      if (shortcutText == null) {
        break missingId;
      }

      return new RowShortcutsItemBinding((LinearLayoutCompat) rootView, shortcutBang,
          shortcutDelete, shortcutText);
    }
    // The message carries the resource name rather than the raw integer, so the failure shows the
    // full package:type/entry name of the absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
