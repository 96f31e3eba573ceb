/*
 * Binds the settings screen layout, rooted at a NestedScrollView, to nine typed children: three
 * image views, three text views, a LinearLayoutCompat container, a RecyclerView and a shimmer
 * layout. Callers get an instance from inflate, which inflates R.layout.fragment_settings and
 * hands the root to bind, or they call bind on a root they already hold. bind checks each ID in
 * declaration order and builds the binding only after all nine are present, so no field is null on
 * a returned object.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatImageView availability;

  @NonNull
  public final AppCompatImageView avatar;

  @NonNull
  public final LinearLayoutCompat containerSettings;

  @NonNull
  public final MaterialTextView email;

  @NonNull
  public final AppCompatImageView flag;

  @NonNull
  public final MaterialTextView name;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final ShimmerFrameLayout shimmer;

  @NonNull
  public final MaterialTextView version;

  private FragmentSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatImageView availability, @NonNull AppCompatImageView avatar,
      @NonNull LinearLayoutCompat containerSettings, @NonNull MaterialTextView email,
      @NonNull AppCompatImageView flag, @NonNull MaterialTextView name,
      @NonNull RecyclerView recycler, @NonNull ShimmerFrameLayout shimmer,
      @NonNull MaterialTextView version) {
    this.rootView = rootView;
    this.availability = availability;
    this.avatar = avatar;
    this.containerSettings = containerSettings;
    this.email = email;
    this.flag = flag;
    this.name = name;
    this.recycler = recycler;
    this.shimmer = shimmer;
    this.version = version;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no parent layout params and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout root for bind; attaching
    // to a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its ID kept for the error message.
    int id;
    missingId: {
      // This is the first lookup: if availability is missing, the error names it and no other ID
      // is checked.
      id = R.id.availability;
      AppCompatImageView availability = ViewBindings.findChildViewById(rootView, id);
      if (availability == null) {
        break missingId;
      }

      id = R.id.avatar;
      AppCompatImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.container_settings;
      LinearLayoutCompat containerSettings = ViewBindings.findChildViewById(rootView, id);
      if (containerSettings == null) {
        break missingId;
      }

      id = R.id.email;
      MaterialTextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.flag;
      AppCompatImageView flag = ViewBindings.findChildViewById(rootView, id);
      if (flag == null) {
        break missingId;
      }

      id = R.id.name;
      MaterialTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The lookup searches only under this rootView, so a view with the same ID elsewhere in the
      // app does not affect it.
      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.shimmer;
      ShimmerFrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
      if (shimmer == null) {
        break missingId;
      }

      id = R.id.version;
      MaterialTextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a NestedScrollView.
      return new FragmentSettingsBinding((NestedScrollView) rootView, availability, avatar,
          containerSettings, email, flag, name, recycler, shimmer, version);
    }
    // For example, if only email were absent, the break happens once availability, avatar and
    // container_settings have passed, id equals R.id.email, and the message ends with id/email.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
