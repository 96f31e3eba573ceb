/*
 * Binds the dialog_availability_timepicker layout, which has a "from" and a "to" half, each made
 * of a button container, a text view and a nested time picker. The two pickers are included
 * layouts: bind finds each one as a plain View and wraps it with ViewTimepickerBinding.bind, so
 * callers reach their children through a nested binding object. Both inflate methods end in bind,
 * and the private constructor runs only after all six lookups succeed.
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

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class DialogAvailabilityTimepickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat fromButton;

  /**
   * Holds a nested binding for the picker, not the picker view; its root and children come from
   * ViewTimepickerBinding.
   */
  @NonNull
  public final ViewTimepickerBinding fromPicker;

  @NonNull
  public final MaterialTextView fromText;

  @NonNull
  public final LinearLayoutCompat toButton;

  @NonNull
  public final ViewTimepickerBinding toPicker;

  @NonNull
  public final MaterialTextView toText;

  /**
   * Private; only bind calls it, passing the two wrapped picker bindings in place of the raw
   * views.
   */
  private DialogAvailabilityTimepickerBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat fromButton, @NonNull ViewTimepickerBinding fromPicker,
      @NonNull MaterialTextView fromText, @NonNull LinearLayoutCompat toButton,
      @NonNull ViewTimepickerBinding toPicker, @NonNull MaterialTextView toText) {
    this.rootView = rootView;
    this.fromButton = fromButton;
    this.fromPicker = fromPicker;
    this.fromText = fromText;
    this.toButton = toButton;
    this.toPicker = toPicker;
    this.toText = toText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAvailabilityTimepickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAvailabilityTimepickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the root, not parent, reaches bind. If attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.dialog_availability_timepicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAvailabilityTimepickerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.from_button;
      LinearLayoutCompat fromButton = ViewBindings.findChildViewById(rootView, id);
      if (fromButton == null) {
        break missingId;
      }

      id = R.id.from_picker;
      // Typed as View because the type the nested binding expects is checked by
      // ViewTimepickerBinding.bind, not here.
      View fromPicker = ViewBindings.findChildViewById(rootView, id);
      if (fromPicker == null) {
        break missingId;
      }
      // Wraps the picker immediately, before from_text is looked up, so anything
      // ViewTimepickerBinding.bind throws comes before later missing ids are detected.
      ViewTimepickerBinding binding_fromPicker = ViewTimepickerBinding.bind(fromPicker);

      id = R.id.from_text;
      MaterialTextView fromText = ViewBindings.findChildViewById(rootView, id);
      if (fromText == null) {
        break missingId;
      }

      id = R.id.to_button;
      LinearLayoutCompat toButton = ViewBindings.findChildViewById(rootView, id);
      if (toButton == null) {
        break missingId;
      }

      id = R.id.to_picker;
      View toPicker = ViewBindings.findChildViewById(rootView, id);
      if (toPicker == null) {
        break missingId;
      }
      // Same wrapping as for the "from" picker, done just after to_picker is found and before
      // to_text is looked up.
      ViewTimepickerBinding binding_toPicker = ViewTimepickerBinding.bind(toPicker);

      id = R.id.to_text;
      MaterialTextView toText = ViewBindings.findChildViewById(rootView, id);
      if (toText == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayoutCompat; the nested bindings
      // have already been built by then.
      return new DialogAvailabilityTimepickerBinding((LinearLayoutCompat) rootView, fromButton,
          binding_fromPicker, fromText, toButton, binding_toPicker, toText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
