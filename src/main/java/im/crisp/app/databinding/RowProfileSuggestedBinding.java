/*
 * Wraps the row_profile_suggested layout, whose root is a single MaterialTextView with no
 * looked-up children, so binding is just a checked cast of the root view.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowProfileSuggestedBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView rootView;

  private RowProfileSuggestedBinding(@NonNull MaterialTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowProfileSuggestedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowProfileSuggestedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_profile_suggested, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowProfileSuggestedBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime. The explicit check gives a null root a
    // NullPointerException naming the parameter, instead of a failure further on.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a MaterialTextView.
    return new RowProfileSuggestedBinding((MaterialTextView) rootView);
  }
}
