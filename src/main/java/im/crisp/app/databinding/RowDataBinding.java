/*
 * Binds the data row layout: a LinearLayoutCompat root with copy and delete buttons, a key text,
 * an editable value field and a fromProfile view. inflate builds the layout and passes it to bind,
 * which also works on a view inflated elsewhere. bind looks up the five children in order and
 * stops at the first absent one with a NullPointerException naming it.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton copy;

  @NonNull
  public final MaterialButton delete;

  /**
   * Typed as plain View, so any widget carrying this id passes the lookup.
   */
  @NonNull
  public final View fromProfile;

  @NonNull
  public final MaterialTextView key;

  @NonNull
  public final TextInputEditText value;

  private RowDataBinding(@NonNull LinearLayoutCompat rootView, @NonNull MaterialButton copy,
      @NonNull MaterialButton delete, @NonNull View fromProfile, @NonNull MaterialTextView key,
      @NonNull TextInputEditText value) {
    this.rootView = rootView;
    this.copy = copy;
    this.delete = delete;
    this.fromProfile = fromProfile;
    this.key = key;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with false so the parent supplies only layout params; addView attaches it
    // afterwards.
    View root = inflater.inflate(R.layout.row_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowDataBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Each id is written before its lookup so the failure path can name it; the order copy,
      // delete, from_profile, key, value decides which one is reported when several are absent.
      id = R.id.copy;
      MaterialButton copy = ViewBindings.findChildViewById(rootView, id);
      if (copy == null) {
        break missingId;
      }

      id = R.id.delete;
      MaterialButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.from_profile;
      View fromProfile = ViewBindings.findChildViewById(rootView, id);
      if (fromProfile == null) {
        break missingId;
      }

      id = R.id.key;
      MaterialTextView key = ViewBindings.findChildViewById(rootView, id);
      if (key == null) {
        break missingId;
      }

      id = R.id.value;
      TextInputEditText value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // The root cast happens only after every child is found, so a root of another type fails
      // here with ClassCastException.
      return new RowDataBinding((LinearLayoutCompat) rootView, copy, delete, fromProfile, key,
          value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
