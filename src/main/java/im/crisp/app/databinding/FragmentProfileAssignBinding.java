/*
 * Binds the profile assign layout, a ConstraintLayout root holding a RecyclerView, a separator
 * View and a MaterialTextView title, into final fields. Both inflate overloads inflate
 * R.layout.fragment_profile_assign and pass the result to bind. bind looks up the three IDs in
 * order and throws a NullPointerException naming the first one missing.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class FragmentProfileAssignBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final View separator;

  @NonNull
  public final MaterialTextView title;

  private FragmentProfileAssignBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recycler, @NonNull View separator, @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.recycler = recycler;
    this.separator = separator;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileAssignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileAssignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens with addView instead of through inflate, so bind always receives the
    // inflated root; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_profile_assign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileAssignBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its ID kept for the error message.
    int id;
    missingId: {
      // The order recycler, separator, title decides which ID is reported when more than one is
      // missing.
      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.separator;
      // separator is typed as a plain View, so a view of any class with this ID is accepted.
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new FragmentProfileAssignBinding((ConstraintLayout) rootView, recycler, separator,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
