/*
 * Holds the root of the list-separator layout and nothing else. Both inflate overloads create
 * R.layout.bottomsheet_list_separator and defer to bind, which only null-checks and wraps it.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import im.crisp.app.R;

public final class BottomsheetListSeparatorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private BottomsheetListSeparatorBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetListSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    // A detached separator; the caller adds getRoot() to its container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetListSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottomsheet_list_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetListSeparatorBinding bind(@NonNull View rootView) {
    // The inflater never returns null, so this check only matters for direct callers of bind.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No type check is made on the root, unlike the layouts bound through a cast.
    return new BottomsheetListSeparatorBinding(rootView);
  }
}
