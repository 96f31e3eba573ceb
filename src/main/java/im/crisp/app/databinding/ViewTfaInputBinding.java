/*
 * Binds the view_tfa_input layout: a LinearLayoutCompat root holding a hint text view and six
 * text-field sub-layouts. The first five are bound with TextfieldTfaOthersBinding and the sixth
 * with TextfieldTfaLastBinding. Both inflate overloads end in bind, which resolves every child by
 * ID and builds the holder. A caller therefore gets either a fully populated binding or an
 * exception, never a partial one. All fields are final and set once in the private constructor.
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

public final class ViewTfaInputBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
   * LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialTextView hint;

  /**
   * Fields tfaTextfield0 to tfaTextfield4 share one sub-layout binding type; only tfaTextfield5
   * uses the separate last-field binding.
   */
  @NonNull
  public final TextfieldTfaOthersBinding tfaTextfield0;

  @NonNull
  public final TextfieldTfaOthersBinding tfaTextfield1;

  @NonNull
  public final TextfieldTfaOthersBinding tfaTextfield2;

  @NonNull
  public final TextfieldTfaOthersBinding tfaTextfield3;

  @NonNull
  public final TextfieldTfaOthersBinding tfaTextfield4;

  @NonNull
  public final TextfieldTfaLastBinding tfaTextfield5;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private ViewTfaInputBinding(@NonNull LinearLayoutCompat rootView, @NonNull MaterialTextView hint,
      @NonNull TextfieldTfaOthersBinding tfaTextfield0,
      @NonNull TextfieldTfaOthersBinding tfaTextfield1,
      @NonNull TextfieldTfaOthersBinding tfaTextfield2,
      @NonNull TextfieldTfaOthersBinding tfaTextfield3,
      @NonNull TextfieldTfaOthersBinding tfaTextfield4,
      @NonNull TextfieldTfaLastBinding tfaTextfield5) {
    this.rootView = rootView;
    this.hint = hint;
    this.tfaTextfield0 = tfaTextfield0;
    this.tfaTextfield1 = tfaTextfield1;
    this.tfaTextfield2 = tfaTextfield2;
    this.tfaTextfield3 = tfaTextfield3;
    this.tfaTextfield4 = tfaTextfield4;
    this.tfaTextfield5 = tfaTextfield5;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout params are not resolved against any
   * container.
   */
  @NonNull
  public static ViewTfaInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTfaInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the root by hand afterwards, so bind receives the layout
    // root itself rather than the parent. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.view_tfa_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTfaInputBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block lets any failed lookup jump past the constructor to the error path, with
    // id still holding the ID that failed. For example, if tfa_textfield_3 is absent, fields 0 to
    // 2 are already bound and the exception names tfa_textfield_3.
    missingId: {
      id = R.id.hint;
      MaterialTextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.tfa_textfield_0;
      View tfaTextfield0 = ViewBindings.findChildViewById(rootView, id);
      if (tfaTextfield0 == null) {
        break missingId;
      }
      // Each child found is bound at once, so an exception from a sub-binding surfaces before
      // later children are looked up.
      TextfieldTfaOthersBinding binding_tfaTextfield0 = TextfieldTfaOthersBinding.bind(tfaTextfield0);

      id = R.id.tfa_textfield_1;
      View tfaTextfield1 = ViewBindings.findChildViewById(rootView, id);
      if (tfaTextfield1 == null) {
        break missingId;
      }
      TextfieldTfaOthersBinding binding_tfaTextfield1 = TextfieldTfaOthersBinding.bind(tfaTextfield1);

      id = R.id.tfa_textfield_2;
      View tfaTextfield2 = ViewBindings.findChildViewById(rootView, id);
      if (tfaTextfield2 == null) {
        break missingId;
      }
      TextfieldTfaOthersBinding binding_tfaTextfield2 = TextfieldTfaOthersBinding.bind(tfaTextfield2);

      id = R.id.tfa_textfield_3;
      View tfaTextfield3 = ViewBindings.findChildViewById(rootView, id);
      if (tfaTextfield3 == null) {
        break missingId;
      }
      TextfieldTfaOthersBinding binding_tfaTextfield3 = TextfieldTfaOthersBinding.bind(tfaTextfield3);

      id = R.id.tfa_textfield_4;
      View tfaTextfield4 = ViewBindings.findChildViewById(rootView, id);
      if (tfaTextfield4 == null) {
        break missingId;
      }
      TextfieldTfaOthersBinding binding_tfaTextfield4 = TextfieldTfaOthersBinding.bind(tfaTextfield4);

      id = R.id.tfa_textfield_5;
      View tfaTextfield5 = ViewBindings.findChildViewById(rootView, id);
      if (tfaTextfield5 == null) {
        break missingId;
      }
      TextfieldTfaLastBinding binding_tfaTextfield5 = TextfieldTfaLastBinding.bind(tfaTextfield5);

      // The cast requires the layout root to be a LinearLayoutCompat; any other root type throws
      // ClassCastException here.
      return new ViewTfaInputBinding((LinearLayoutCompat) rootView, hint, binding_tfaTextfield0,
          binding_tfaTextfield1, binding_tfaTextfield2, binding_tfaTextfield3, binding_tfaTextfield4,
          binding_tfaTextfield5);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
