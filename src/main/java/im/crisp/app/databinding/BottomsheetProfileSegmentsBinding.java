/*
 * Binds the profile-segments bottom sheet, which has the same structure as the profile-data sheet:
 * a LinearLayout root holding an empty-state text, a RecyclerView and a title. inflate creates
 * R.layout.bottomsheet_profile_segments and passes it to bind. bind resolves the three ids in
 * order and either builds the holder or throws. Callers toggle and fill these views through the
 * public final fields once the binding exists.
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

public final class BottomsheetProfileSegmentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView bottomsheetSegmentsEmpty;

  @NonNull
  public final RecyclerView bottomsheetSegmentsRecycler;

  @NonNull
  public final MaterialTextView bottomsheetSegmentsTitle;

  /**
   * Private; bind is the only way to obtain an instance, so every field is non-null.
   */
  private BottomsheetProfileSegmentsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView bottomsheetSegmentsEmpty,
      @NonNull RecyclerView bottomsheetSegmentsRecycler,
      @NonNull MaterialTextView bottomsheetSegmentsTitle) {
    this.rootView = rootView;
    this.bottomsheetSegmentsEmpty = bottomsheetSegmentsEmpty;
    this.bottomsheetSegmentsRecycler = bottomsheetSegmentsRecycler;
    this.bottomsheetSegmentsTitle = bottomsheetSegmentsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetProfileSegmentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetProfileSegmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; the explicit addView below attaches the root, so bind receives the
    // LinearLayout rather than the parent.
    View root = inflater.inflate(R.layout.bottomsheet_profile_segments, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attaching to a null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetProfileSegmentsBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then names it in the error.
    int id;
    // The block ends in a return, so code after it runs only when a lookup broke out.
    missingId: {
      id = R.id.bottomsheet_segments_empty;
      MaterialTextView bottomsheetSegmentsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetSegmentsEmpty == null) {
        break missingId;
      }

      id = R.id.bottomsheet_segments_recycler;
      // A view of another class under this id throws ClassCastException on assignment instead of
      // reaching the missing-view message.
      RecyclerView bottomsheetSegmentsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetSegmentsRecycler == null) {
        break missingId;
      }

      id = R.id.bottomsheet_segments_title;
      MaterialTextView bottomsheetSegmentsTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetSegmentsTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast fails with ClassCastException.
      return new BottomsheetProfileSegmentsBinding((LinearLayout) rootView,
          bottomsheetSegmentsEmpty, bottomsheetSegmentsRecycler, bottomsheetSegmentsTitle);
    }
    // When several views are missing, only the first in lookup order is named. Example: with
    // empty-state and recycler both absent, the message names bottomsheet_segments_empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
