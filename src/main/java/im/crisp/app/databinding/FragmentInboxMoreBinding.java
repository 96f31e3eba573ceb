/*
 * Binds the fragment_inbox_more layout, whose root is itself a RecyclerView with no child fields,
 * so the binding only wraps that root.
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

public final class FragmentInboxMoreBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  private FragmentInboxMoreBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInboxMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInboxMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_inbox_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInboxMoreBinding bind(@NonNull View rootView) {
    // With no IDs to look up, this explicit check is the only guard, and a null root fails here
    // with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not a RecyclerView.
    return new FragmentInboxMoreBinding((RecyclerView) rootView);
  }
}
