/*
 * Binds the bottomsheet_profile_tfa_enable layout to typed fields: a CoordinatorLayout root, a
 * header with three step containers, a FragmentContainerView and a Toolbar. Callers either inflate
 * the layout with one of the two inflate methods or pass an existing view tree to bind. Both paths
 * end in bind, which looks up every child by id before the private constructor runs. A finished
 * instance holds fixed references and does no further lookups.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.crisp.app.R;

public final class BottomsheetProfileTfaEnableBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayoutCompat header;

  @NonNull
  public final LinearLayoutCompat headerStep1;

  @NonNull
  public final LinearLayoutCompat headerStep2;

  @NonNull
  public final LinearLayoutCompat headerStep3;

  @NonNull
  public final FragmentContainerView navHost;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so the only instances come from bind after all six children were found, which is why
   * every argument can be non-null.
   */
  private BottomsheetProfileTfaEnableBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayoutCompat header, @NonNull LinearLayoutCompat headerStep1,
      @NonNull LinearLayoutCompat headerStep2, @NonNull LinearLayoutCompat headerStep3,
      @NonNull FragmentContainerView navHost, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.header = header;
    this.headerStep1 = headerStep1;
    this.headerStep2 = headerStep2;
    this.headerStep3 = headerStep3;
    this.navHost = navHost;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetProfileTfaEnableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetProfileTfaEnableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root. With true, LayoutInflater would
    // return parent instead, and bind would cast and search the wrong view. parent still supplies
    // layout params for the root.
    View root = inflater.inflate(R.layout.bottomsheet_profile_tfa_enable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetProfileTfaEnableBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.header;
      LinearLayoutCompat header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_step1;
      LinearLayoutCompat headerStep1 = ViewBindings.findChildViewById(rootView, id);
      if (headerStep1 == null) {
        break missingId;
      }

      id = R.id.header_step2;
      LinearLayoutCompat headerStep2 = ViewBindings.findChildViewById(rootView, id);
      if (headerStep2 == null) {
        break missingId;
      }

      id = R.id.header_step3;
      LinearLayoutCompat headerStep3 = ViewBindings.findChildViewById(rootView, id);
      if (headerStep3 == null) {
        break missingId;
      }

      id = R.id.nav_host;
      FragmentContainerView navHost = ViewBindings.findChildViewById(rootView, id);
      if (navHost == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a CoordinatorLayout; that check
      // happens only after all six children were found.
      return new BottomsheetProfileTfaEnableBinding((CoordinatorLayout) rootView, header,
          headerStep1, headerStep2, headerStep3, navHost, toolbar);
    }
    // Reached only through a break, so id still holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
