/*
 * Wraps the row_shortcuts_header layout, a single MaterialTextView that serves both as the root
 * and as the commandHeader field, so the two references always point to the same view.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowShortcutsHeaderBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView rootView;

  /**
   * This is the same object that getRoot returns; bind assigns it from the root itself.
   */
  @NonNull
  public final MaterialTextView commandHeader;

  private RowShortcutsHeaderBinding(@NonNull MaterialTextView rootView,
      @NonNull MaterialTextView commandHeader) {
    this.rootView = rootView;
    this.commandHeader = commandHeader;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowShortcutsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowShortcutsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_shortcuts_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowShortcutsHeaderBinding bind(@NonNull View rootView) {
    // Explicit null check, because the annotation is not enforced at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the header view, so no child lookup is needed. A root that is not a
    // MaterialTextView throws ClassCastException here.
    MaterialTextView commandHeader = (MaterialTextView) rootView;

    return new RowShortcutsHeaderBinding((MaterialTextView) rootView, commandHeader);
  }
}
