/*
 * Binds the row_command_header layout, a linear-layout root holding one header text view. inflate
 * builds the tree and forwards its root to bind. bind finds the text view by id and returns an
 * immutable holder of both views. If the text view is absent, bind fails with the id's resource
 * name.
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

public final class RowCommandHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialTextView commandHeader;

  private RowCommandHeaderBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialTextView commandHeader) {
    this.rootView = rootView;
    this.commandHeader = commandHeader;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCommandHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCommandHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the returned view is the layout root. addView then
    // attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.row_command_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCommandHeaderBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, id at the break can only be command_header, so the message always
    // names that id.
    missingId: {
      id = R.id.command_header;
      MaterialTextView commandHeader = ViewBindings.findChildViewById(rootView, id);
      if (commandHeader == null) {
        break missingId;
      }

      // The cast runs only after the child is found, so a wrong root type surfaces as
      // ClassCastException rather than as a missing-id error.
      return new RowCommandHeaderBinding((LinearLayoutCompat) rootView, commandHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
