/*
 * Binds the overlay layout, whose only exposed view is its root. inflate creates
 * R.layout.bottomsheet_overlay and passes it to bind. bind needs no id lookup and stores the same
 * view both as the root and as the bottomsheetOverlay field.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import im.crisp.app.R;

public final class BottomsheetOverlayBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Refers to the same object that getRoot returns, not to a child view.
   */
  @NonNull
  public final View bottomsheetOverlay;

  private BottomsheetOverlayBinding(@NonNull View rootView, @NonNull View bottomsheetOverlay) {
    this.rootView = rootView;
    this.bottomsheetOverlay = bottomsheetOverlay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottomsheet_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetOverlayBinding bind(@NonNull View rootView) {
    // A null root throws here with the message "rootView"; nothing else about the view is checked.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the overlay view, so no findChildViewById search is made.
    View bottomsheetOverlay = rootView;

    return new BottomsheetOverlayBinding(rootView, bottomsheetOverlay);
  }
}
