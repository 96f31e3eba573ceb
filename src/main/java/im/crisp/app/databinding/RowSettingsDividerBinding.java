/*
 * Wraps the row_settings_divider layout with a plain View root, so binding needs neither a cast
 * nor child lookups and succeeds for any non-null view.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import im.crisp.app.R;

public final class RowSettingsDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private RowSettingsDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingsDividerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root does not belong to any
    // view group yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_settings_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsDividerBinding bind(@NonNull View rootView) {
    // Null is rejected explicitly, and the exception names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RowSettingsDividerBinding(rootView);
  }
}
