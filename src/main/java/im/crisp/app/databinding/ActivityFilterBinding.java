/*
 * Binds the activity_filter layout, whose root is a LinearLayoutCompat, to a top app bar, a
 * recycler for common filters, a second recycler for other filters and a container view. Both
 * inflate overloads produce a detached tree and pass it to bind. bind looks up the four required
 * views in order and either builds the binding or throws a NullPointerException naming the first
 * missing ID.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import im.crisp.app.R;

public final class ActivityFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView filtersCommonRecycler;

  @NonNull
  public final LinearLayoutCompat filtersOther;

  @NonNull
  public final RecyclerView filtersOtherRecycler;

  @NonNull
  public final MaterialToolbar topAppBar;

  /**
   * Private, so a binding can only be obtained through bind or inflate, which guarantee that all
   * four views were found.
   */
  private ActivityFilterBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView filtersCommonRecycler, @NonNull LinearLayoutCompat filtersOther,
      @NonNull RecyclerView filtersOtherRecycler, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.filtersCommonRecycler = filtersCommonRecycler;
    this.filtersOther = filtersOther;
    this.filtersOtherRecycler = filtersOtherRecycler;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is done by the addView below, so a true
    // flag requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFilterBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup so that, after a break, it names the view that could not be
    // found.
    int id;
    missingId: {
      id = R.id.filters_common_recycler;
      RecyclerView filtersCommonRecycler = ViewBindings.findChildViewById(rootView, id);
      if (filtersCommonRecycler == null) {
        break missingId;
      }

      id = R.id.filters_other;
      LinearLayoutCompat filtersOther = ViewBindings.findChildViewById(rootView, id);
      if (filtersOther == null) {
        break missingId;
      }

      id = R.id.filters_other_recycler;
      RecyclerView filtersOtherRecycler = ViewBindings.findChildViewById(rootView, id);
      if (filtersOtherRecycler == null) {
        break missingId;
      }

      // The toolbar is looked up last, so it is reported missing only when the three views before
      // it were all found.
      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // The cast runs after every lookup has succeeded. It fails with ClassCastException if the
      // root is not a LinearLayoutCompat.
      return new ActivityFilterBinding((LinearLayoutCompat) rootView, filtersCommonRecycler,
          filtersOther, filtersOtherRecycler, topAppBar);
    }
    // Converts the failing ID into its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
