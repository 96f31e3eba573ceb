/*
 * Binds the row_gallery layout. inflate builds the tree and hands its root to bind, which finds
 * the one required image by id and wraps it together with the root. The root must be a
 * ShimmerFrameLayout, and it fills both getRoot and shimmer, so those two always refer to the same
 * object.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;

public final class RowGalleryBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final AppCompatImageView img;

  @NonNull
  public final ShimmerFrameLayout shimmer;

  private RowGalleryBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull AppCompatImageView img, @NonNull ShimmerFrameLayout shimmer) {
    this.rootView = rootView;
    this.img = img;
    this.shimmer = shimmer;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets parent supply layout params without adding the view, so bind always
    // receives the inflated root; any adding is done by hand below.
    View root = inflater.inflate(R.layout.row_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowGalleryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.img;
      AppCompatImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      // This view is not looked up: the root is cast and reused. A root of another class therefore
      // throws ClassCastException, and only after img was found.
      ShimmerFrameLayout shimmer = (ShimmerFrameLayout) rootView;

      return new RowGalleryBinding((ShimmerFrameLayout) rootView, img, shimmer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
