/*
 * Wraps the row_settings_details_divider layout, whose root is held as a plain View, so bind
 * accepts any non-null view without a cast or child lookups.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import im.crisp.app.R;

public final class RowSettingsDetailsDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private RowSettingsDetailsDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingsDetailsDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsDetailsDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. Attaching, when requested, needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.row_settings_details_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsDetailsDividerBinding bind(@NonNull View rootView) {
    // Guards against null at runtime, since @NonNull is only an annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RowSettingsDetailsDividerBinding(rootView);
  }
}
