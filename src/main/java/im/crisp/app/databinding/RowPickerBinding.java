/*
 * Wraps the row_picker layout so callers get typed access to its root frame and its checkbox. Both
 * inflate overloads end in bind. bind checks for the checkbox and throws if it is absent, so any
 * instance holds non-null views.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.crisp.app.R;

public final class RowPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatCheckBox choice;

  /**
   * This is the same object as the root frame, because bind casts the one root view for both
   * fields.
   */
  @NonNull
  public final FrameLayout content;

  private RowPickerBinding(@NonNull FrameLayout rootView, @NonNull AppCompatCheckBox choice,
      @NonNull FrameLayout content) {
    this.rootView = rootView;
    this.choice = choice;
    this.content = content;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so it can build layout params. Attaching is done by
    // hand below, and a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.row_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.choice;
      AppCompatCheckBox choice = ViewBindings.findChildViewById(rootView, id);
      if (choice == null) {
        break missingId;
      }

      FrameLayout content = (FrameLayout) rootView;

      return new RowPickerBinding((FrameLayout) rootView, choice, content);
    }
    // id still holds R.id.choice, so the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
