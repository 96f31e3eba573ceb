/*
 * Keeps references to the two text views of the row_command_shortcut layout, shortcutBang and
 * shortcutText, and to its linear-layout root. Inflation and binding are split. inflate produces
 * the view tree and delegates to bind. bind checks each child id in turn and builds the holder
 * only when both are present.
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

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowCommandShortcutBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialTextView shortcutBang;

  @NonNull
  public final MaterialTextView shortcutText;

  private RowCommandShortcutBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialTextView shortcutBang, @NonNull MaterialTextView shortcutText) {
    this.rootView = rootView;
    this.shortcutBang = shortcutBang;
    this.shortcutText = shortcutText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCommandShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCommandShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so bind receives the layout root instead of the parent. The
    // optional addView afterwards needs parent to be non-null.
    View root = inflater.inflate(R.layout.row_command_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCommandShortcutBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup jump to one shared error path. When it does, id already
    // holds the value of the lookup that failed.
    missingId: {
      id = R.id.shortcut_bang;
      MaterialTextView shortcutBang = ViewBindings.findChildViewById(rootView, id);
      if (shortcutBang == null) {
        break missingId;
      }

      id = R.id.shortcut_text;
      MaterialTextView shortcutText = ViewBindings.findChildViewById(rootView, id);
      if (shortcutText == null) {
        break missingId;
      }

      return new RowCommandShortcutBinding((LinearLayoutCompat) rootView, shortcutBang,
          shortcutText);
    }
    // Reached only via break; builds the message from the resource name of the last id tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
