/*
 * Binds the row_profile_segments layout, whose LinearLayoutCompat root contains a RecyclerView, a
 * TextInputEditText and a SoftTextInputLayout, to final typed fields. Both inflate variants create
 * the view and then defer to bind, which is also the entry point for views that were inflated
 * elsewhere.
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

import com.google.android.material.textfield.TextInputEditText;

import im.crisp.app.R;
import im.crisp.app.ui.views.SoftTextInputLayout;

public final class RowProfileSegmentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView segmentsRecycler;

  @NonNull
  public final TextInputEditText segmentsTextEdit;

  @NonNull
  public final SoftTextInputLayout segmentsTextLayout;

  private RowProfileSegmentsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView segmentsRecycler, @NonNull TextInputEditText segmentsTextEdit,
      @NonNull SoftTextInputLayout segmentsTextLayout) {
    this.rootView = rootView;
    this.segmentsRecycler = segmentsRecycler;
    this.segmentsTextEdit = segmentsTextEdit;
    this.segmentsTextLayout = segmentsTextLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowProfileSegmentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowProfileSegmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_profile_segments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowProfileSegmentsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing child can be reported by name.
    int id;
    missingId: {
      id = R.id.segments_recycler;
      // Lookups run in a fixed order: recycler, then edit text, then layout. For example, if the
      // recycler and the edit text are found but segments_text_layout is absent, id holds
      // R.id.segments_text_layout when the block is left.
      RecyclerView segmentsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (segmentsRecycler == null) {
        break missingId;
      }

      id = R.id.segments_text_edit;
      TextInputEditText segmentsTextEdit = ViewBindings.findChildViewById(rootView, id);
      if (segmentsTextEdit == null) {
        break missingId;
      }

      id = R.id.segments_text_layout;
      SoftTextInputLayout segmentsTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (segmentsTextLayout == null) {
        break missingId;
      }

      // Casting the root to LinearLayoutCompat throws ClassCastException if bind is given a view
      // of another type, even when all three children exist.
      return new RowProfileSegmentsBinding((LinearLayoutCompat) rootView, segmentsRecycler,
          segmentsTextEdit, segmentsTextLayout);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message,
    // so the exception names which required child the given view lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
