/*
 * Binds the row_profile_pages layout, a linear root whose one looked-up child is the pages_button
 * frame. Both inflate overloads end in bind.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.crisp.app.R;

public final class RowProfilePagesBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final FrameLayout pagesButton;

  private RowProfilePagesBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull FrameLayout pagesButton) {
    this.rootView = rootView;
    this.pagesButton = pagesButton;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowProfilePagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowProfilePagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params at this point. The attach step is explicit below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.row_profile_pages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowProfilePagesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If pages_button is absent, the break skips the return, and the id left here is named in
      // the thrown message.
      id = R.id.pages_button;
      FrameLayout pagesButton = ViewBindings.findChildViewById(rootView, id);
      if (pagesButton == null) {
        break missingId;
      }

      // A root that is not a LinearLayoutCompat throws ClassCastException here, after the button
      // was found.
      return new RowProfilePagesBinding((LinearLayoutCompat) rootView, pagesButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
