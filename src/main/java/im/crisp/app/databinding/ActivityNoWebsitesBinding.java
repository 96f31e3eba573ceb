/*
 * Binds the activity_no_websites layout, whose root is a ConstraintLayout, to a create button, a
 * form container and a logout text view. The create button is this app's own LoadingButton type
 * and is looked up like the other views. Both inflate overloads end in bind, which builds the
 * binding only when all three views are found and otherwise throws a NullPointerException naming
 * the missing ID.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.ui.views.LoadingButton;

public final class ActivityNoWebsitesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingButton createButton;

  @NonNull
  public final LinearLayoutCompat form;

  @NonNull
  public final MaterialTextView logoutLink;

  private ActivityNoWebsitesBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingButton createButton, @NonNull LinearLayoutCompat form,
      @NonNull MaterialTextView logoutLink) {
    this.rootView = rootView;
    this.createButton = createButton;
    this.form = form;
    this.logoutLink = logoutLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNoWebsitesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root is detached and has no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoWebsitesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. addView below does the attaching, so passing true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_no_websites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoWebsitesBinding bind(@NonNull View rootView) {
    // Tracks the ID currently being looked up, so a failed lookup can be named after breaking out.
    int id;
    missingId: {
      id = R.id.create_button;
      LoadingButton createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      id = R.id.form;
      LinearLayoutCompat form = ViewBindings.findChildViewById(rootView, id);
      if (form == null) {
        break missingId;
      }

      id = R.id.logout_link;
      MaterialTextView logoutLink = ViewBindings.findChildViewById(rootView, id);
      if (logoutLink == null) {
        break missingId;
      }

      // Casting after all the lookups means a root of the wrong type surfaces as
      // ClassCastException, not as a missing-view error.
      return new ActivityNoWebsitesBinding((ConstraintLayout) rootView, createButton, form,
          logoutLink);
    }
    // Reached only via a break. The failing ID is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
