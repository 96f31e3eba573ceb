/*
 * Holds the category and title text views of the row_command_helpdesk layout together with its
 * linear-layout root. Both inflate overloads end in bind, which resolves the two children in
 * order. bind either returns the holder or throws, naming the first id it could not find. bind can
 * also wrap a row view inflated elsewhere.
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

public final class RowCommandHelpdeskBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialTextView helpdeskCategory;

  @NonNull
  public final MaterialTextView helpdeskTitle;

  private RowCommandHelpdeskBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialTextView helpdeskCategory, @NonNull MaterialTextView helpdeskTitle) {
    this.rootView = rootView;
    this.helpdeskCategory = helpdeskCategory;
    this.helpdeskTitle = helpdeskTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCommandHelpdeskBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a standalone row: a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCommandHelpdeskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_command_helpdesk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCommandHelpdeskBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so the shared error path below reports the right one.
    // If both views were missing, only helpdesk_category would be named, because the search stops
    // at the first gap.
    missingId: {
      id = R.id.helpdesk_category;
      MaterialTextView helpdeskCategory = ViewBindings.findChildViewById(rootView, id);
      if (helpdeskCategory == null) {
        break missingId;
      }

      id = R.id.helpdesk_title;
      MaterialTextView helpdeskTitle = ViewBindings.findChildViewById(rootView, id);
      if (helpdeskTitle == null) {
        break missingId;
      }

      return new RowCommandHelpdeskBinding((LinearLayoutCompat) rootView, helpdeskCategory,
          helpdeskTitle);
    }
    // getResourceName gives the package-qualified name of the id; lookup order decides which id
    // appears.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
