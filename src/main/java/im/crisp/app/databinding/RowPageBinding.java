/*
 * Binds the row_page layout to four typed child views plus its LinearLayoutCompat root. inflate
 * builds the tree and forwards the root to bind. bind searches for the ids date, favicon, shimmer
 * and title in that order and stops at the first absent one with an exception that names it.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialTextView date;

  @NonNull
  public final ShapeableImageView favicon;

  /**
   * Unlike in the gallery row, shimmer here is a child looked up by R.id.shimmer, not the root, so
   * getRoot and shimmer return different views.
   */
  @NonNull
  public final ShimmerFrameLayout shimmer;

  @NonNull
  public final MaterialTextView title;

  private RowPageBinding(@NonNull LinearLayoutCompat rootView, @NonNull MaterialTextView date,
      @NonNull ShapeableImageView favicon, @NonNull ShimmerFrameLayout shimmer,
      @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.date = date;
    this.favicon = favicon;
    this.shimmer = shimmer;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching so that bind receives the row itself. parent only supplies layout
    // params, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.row_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowPageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.date;
      MaterialTextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.favicon;
      // Typed ShapeableImageView, so the element at R.id.favicon must be that class or a subclass;
      // otherwise this assignment throws ClassCastException.
      ShapeableImageView favicon = ViewBindings.findChildViewById(rootView, id);
      if (favicon == null) {
        break missingId;
      }

      id = R.id.shimmer;
      ShimmerFrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
      if (shimmer == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new RowPageBinding((LinearLayoutCompat) rootView, date, favicon, shimmer, title);
    }
    // id holds the lookup that failed. For example, it is R.id.shimmer when date and favicon were
    // found but shimmer was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
