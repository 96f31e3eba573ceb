/*
 * Wraps the divider_availability_timepicker layout, whose root is a plain View with no children to
 * look up. bind only checks for null and stores the root, which getRoot returns.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import im.crisp.app.R;

public final class DividerAvailabilityTimepickerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private DividerAvailabilityTimepickerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DividerAvailabilityTimepickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DividerAvailabilityTimepickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.divider_availability_timepicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DividerAvailabilityTimepickerBinding bind(@NonNull View rootView) {
    // No child lookup dereferences rootView here, so a null argument would otherwise be stored
    // silently. This explicit check rejects it and names the parameter in the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DividerAvailabilityTimepickerBinding(rootView);
  }
}
