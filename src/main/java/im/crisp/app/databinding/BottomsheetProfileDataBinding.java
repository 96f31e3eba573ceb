/*
 * Binds the profile-data bottom sheet: a LinearLayout root with an empty-state text, a
 * RecyclerView and a title. inflate builds R.layout.bottomsheet_profile_data and calls bind. bind
 * looks up the three views by id and then calls the private constructor. Any missing view aborts
 * with a NullPointerException naming it, so a returned binding has every field set.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class BottomsheetProfileDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView bottomsheetDataEmpty;

  @NonNull
  public final RecyclerView bottomsheetDataRecycler;

  @NonNull
  public final MaterialTextView bottomsheetDataTitle;

  /**
   * Reached only from bind, after all three lookups have succeeded.
   */
  private BottomsheetProfileDataBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView bottomsheetDataEmpty,
      @NonNull RecyclerView bottomsheetDataRecycler,
      @NonNull MaterialTextView bottomsheetDataTitle) {
    this.rootView = rootView;
    this.bottomsheetDataEmpty = bottomsheetDataEmpty;
    this.bottomsheetDataRecycler = bottomsheetDataRecycler;
    this.bottomsheetDataTitle = bottomsheetDataTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetProfileDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetProfileDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater; attaching happens only through the flag below, so bind sees
    // the LinearLayout root.
    View root = inflater.inflate(R.layout.bottomsheet_profile_data, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetProfileDataBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then names it in the error.
    int id;
    // Each step stores its id before searching, which lets the code after the block report exactly
    // the view that was missing.
    missingId: {
      id = R.id.bottomsheet_data_empty;
      // The generic result is cast to MaterialTextView on assignment; a plain TextView under this
      // id would throw ClassCastException.
      MaterialTextView bottomsheetDataEmpty = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetDataEmpty == null) {
        break missingId;
      }

      id = R.id.bottomsheet_data_recycler;
      RecyclerView bottomsheetDataRecycler = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetDataRecycler == null) {
        break missingId;
      }

      id = R.id.bottomsheet_data_title;
      MaterialTextView bottomsheetDataTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetDataTitle == null) {
        break missingId;
      }

      // Fails with ClassCastException when the root passed to bind is not a LinearLayout.
      return new BottomsheetProfileDataBinding((LinearLayout) rootView, bottomsheetDataEmpty,
          bottomsheetDataRecycler, bottomsheetDataTitle);
    }
    // If only bottomsheet_data_title is absent, the first two lookups pass, the third breaks, and
    // the message names "im.crisp.app:id/bottomsheet_data_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
