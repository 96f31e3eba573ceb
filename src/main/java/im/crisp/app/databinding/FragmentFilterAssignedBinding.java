/*
 * Binds the fragment_filter_assigned layout, whose root is itself a RecyclerView with no child
 * lookups. bind checks for null, casts the root and stores it, and getRoot returns it typed as
 * RecyclerView.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import im.crisp.app.R;

public final class FragmentFilterAssignedBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  private FragmentFilterAssignedBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilterAssignedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilterAssignedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_filter_assigned, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilterAssignedBinding bind(@NonNull View rootView) {
    // Nothing else in bind dereferences rootView, so this check is what turns a null argument into
    // an immediate NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException unless the given view is a RecyclerView.
    return new FragmentFilterAssignedBinding((RecyclerView) rootView);
  }
}
