/*
 * Wraps a separator layout that has no child views to look up, so the binding carries only its
 * root. inflate creates it from R.layout.bottomsheet_header_separator, and bind wraps whatever
 * view it is given.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import im.crisp.app.R;

public final class BottomsheetHeaderSeparatorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private BottomsheetHeaderSeparatorBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetHeaderSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetHeaderSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottomsheet_header_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetHeaderSeparatorBinding bind(@NonNull View rootView) {
    // With no child lookups, this is the only guard; a null root from a direct bind call fails
    // here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is typed View, so no cast is made and a view of any class is accepted.
    return new BottomsheetHeaderSeparatorBinding(rootView);
  }
}
