/*
 * Binds the row_profile_data layout: a linear root with an add layout, a button, key and value
 * text inputs and a recycler view. The two inflate overloads create the view and pass it to bind.
 * bind resolves the five child ids one after another and throws a NullPointerException naming the
 * first id it cannot find. The binding is built only when all five resolve.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import im.crisp.app.R;

public final class RowProfileDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat dataAddLayout;

  @NonNull
  public final MaterialButton dataButton;

  @NonNull
  public final TextInputEditText dataKey;

  @NonNull
  public final RecyclerView dataRecycler;

  @NonNull
  public final TextInputEditText dataValue;

  private RowProfileDataBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat dataAddLayout, @NonNull MaterialButton dataButton,
      @NonNull TextInputEditText dataKey, @NonNull RecyclerView dataRecycler,
      @NonNull TextInputEditText dataValue) {
    this.rootView = rootView;
    this.dataAddLayout = dataAddLayout;
    this.dataButton = dataButton;
    this.dataKey = dataKey;
    this.dataRecycler = dataRecycler;
    this.dataValue = dataValue;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowProfileDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowProfileDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is acted on by hand after inflating. Passing false here still lets a non-null
    // parent supply layout params.
    View root = inflater.inflate(R.layout.row_profile_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowProfileDataBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so the throw after the block reports the last id tried.
    int id;
    missingId: {
      id = R.id.data_add_layout;
      LinearLayoutCompat dataAddLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataAddLayout == null) {
        break missingId;
      }

      id = R.id.data_button;
      MaterialButton dataButton = ViewBindings.findChildViewById(rootView, id);
      if (dataButton == null) {
        break missingId;
      }

      id = R.id.data_key;
      TextInputEditText dataKey = ViewBindings.findChildViewById(rootView, id);
      if (dataKey == null) {
        break missingId;
      }

      // Lookup order matters only for the error. If both data_recycler and data_value are absent,
      // the message names data_recycler because it is tried first.
      id = R.id.data_recycler;
      RecyclerView dataRecycler = ViewBindings.findChildViewById(rootView, id);
      if (dataRecycler == null) {
        break missingId;
      }

      id = R.id.data_value;
      TextInputEditText dataValue = ViewBindings.findChildViewById(rootView, id);
      if (dataValue == null) {
        break missingId;
      }

      // The root is cast last, after all children are checked, so a root of the wrong type
      // surfaces as a ClassCastException rather than a missing-id error.
      return new RowProfileDataBinding((LinearLayoutCompat) rootView, dataAddLayout, dataButton,
          dataKey, dataRecycler, dataValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
