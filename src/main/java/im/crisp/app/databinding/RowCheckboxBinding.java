/*
 * Wraps the row_checkbox layout, whose root is itself a checkbox with no child views to look up.
 * inflate creates the view and hands it to bind, which null-checks it and casts it.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.checkbox.MaterialCheckBox;

import im.crisp.app.R;

public final class RowCheckboxBinding implements ViewBinding {
  @NonNull
  private final MaterialCheckBox rootView;

  private RowCheckboxBinding(@NonNull MaterialCheckBox rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialCheckBox getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflation, so bind gets the checkbox root. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.row_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCheckboxBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so without this check a null root would be stored unchanged.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A view that is not a MaterialCheckBox fails here with ClassCastException.
    return new RowCheckboxBinding((MaterialCheckBox) rootView);
  }
}
