/*
 * Binds the view_timepicker layout, a LinearLayoutCompat root with two
 * MaterialAutoCompleteTextView children for hours and minutes. Inflation always funnels into bind,
 * which finds both children by ID. It then either returns a complete holder or throws, naming the
 * first ID that is missing.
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

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import im.crisp.app.R;

public final class ViewTimepickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Hours and minutes are separate autocomplete fields; this holder only exposes them and sets no
   * values or adapters on them.
   */
  @NonNull
  public final MaterialAutoCompleteTextView hoursInput;

  @NonNull
  public final MaterialAutoCompleteTextView minutesInput;

  private ViewTimepickerBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialAutoCompleteTextView hoursInput,
      @NonNull MaterialAutoCompleteTextView minutesInput) {
    this.rootView = rootView;
    this.hoursInput = hoursInput;
    this.minutesInput = minutesInput;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTimepickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTimepickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand so that bind gets the layout root; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_timepicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTimepickerBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A missing hours_input breaks out before minutes_input is checked, so id then names
    // hours_input in the exception.
    missingId: {
      id = R.id.hours_input;
      MaterialAutoCompleteTextView hoursInput = ViewBindings.findChildViewById(rootView, id);
      if (hoursInput == null) {
        break missingId;
      }

      id = R.id.minutes_input;
      MaterialAutoCompleteTextView minutesInput = ViewBindings.findChildViewById(rootView, id);
      if (minutesInput == null) {
        break missingId;
      }

      return new ViewTimepickerBinding((LinearLayoutCompat) rootView, hoursInput, minutesInput);
    }
    // Only reachable through a break, with id set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
