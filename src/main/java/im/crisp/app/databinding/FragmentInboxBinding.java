/*
 * Binds the inbox fragment layout to typed fields, so callers reach the root FrameLayout and
 * sixteen children without looking each one up: fifteen views and one nested banner binding. A
 * caller either inflates R.layout.fragment_inbox through one of the inflate overloads, both of
 * which end in bind, or hands a root it already holds straight to bind. bind resolves every
 * required ID beneath the root in a fixed order. It builds the object only once all of them are
 * found, so a returned binding never holds a null field.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.ui.views.NonInteractiveCardView;
import im.crisp.app.ui.views.SearchInput;

/**
 * Instances come only from bind, because the constructor is private and every field is final; a
 * binding's view references never change after creation.
 */
public final class FragmentInboxBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the nested binding made from the included banner view, not the banner view itself.
   */
  @NonNull
  public final ViewInboxBannerBinding banner;

  @NonNull
  public final LinearLayoutCompat conversationsNone;

  @NonNull
  public final RecyclerView conversationsRecycler;

  @NonNull
  public final SwipeRefreshLayout conversationsRefresh;

  @NonNull
  public final MaterialCardView createButton;

  @NonNull
  public final FrameLayout filterAssigned;

  @NonNull
  public final RecyclerView filterAssignedAll;

  @NonNull
  public final NonInteractiveCardView filterAssignedButton;

  @NonNull
  public final LinearLayoutCompat filterAssignedSelected;

  @NonNull
  public final AppCompatImageView filterAssignedSelectedAvailability;

  @NonNull
  public final AppCompatImageView filterAssignedSelectedAvatar;

  @NonNull
  public final ShimmerFrameLayout filterAssignedSelectedShimmer;

  @NonNull
  public final MaterialTextView filterAssignedSelectedText;

  @NonNull
  public final LinearLayoutCompat inboxTop;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final SearchInput searchinput;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each stored reference is
   * non-null.
   */
  private FragmentInboxBinding(@NonNull FrameLayout rootView, @NonNull ViewInboxBannerBinding banner,
      @NonNull LinearLayoutCompat conversationsNone, @NonNull RecyclerView conversationsRecycler,
      @NonNull SwipeRefreshLayout conversationsRefresh, @NonNull MaterialCardView createButton,
      @NonNull FrameLayout filterAssigned, @NonNull RecyclerView filterAssignedAll,
      @NonNull NonInteractiveCardView filterAssignedButton,
      @NonNull LinearLayoutCompat filterAssignedSelected,
      @NonNull AppCompatImageView filterAssignedSelectedAvailability,
      @NonNull AppCompatImageView filterAssignedSelectedAvatar,
      @NonNull ShimmerFrameLayout filterAssignedSelectedShimmer,
      @NonNull MaterialTextView filterAssignedSelectedText, @NonNull LinearLayoutCompat inboxTop,
      @NonNull CircularProgressIndicator progress, @NonNull SearchInput searchinput) {
    this.rootView = rootView;
    this.banner = banner;
    this.conversationsNone = conversationsNone;
    this.conversationsRecycler = conversationsRecycler;
    this.conversationsRefresh = conversationsRefresh;
    this.createButton = createButton;
    this.filterAssigned = filterAssigned;
    this.filterAssignedAll = filterAssignedAll;
    this.filterAssignedButton = filterAssignedButton;
    this.filterAssignedSelected = filterAssignedSelected;
    this.filterAssignedSelectedAvailability = filterAssignedSelectedAvailability;
    this.filterAssignedSelectedAvatar = filterAssignedSelectedAvatar;
    this.filterAssignedSelectedShimmer = filterAssignedSelectedShimmer;
    this.filterAssignedSelectedText = filterAssignedSelectedText;
    this.inboxTop = inboxTop;
    this.progress = progress;
    this.searchinput = searchinput;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInboxBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a parent and is not attached; the
    // caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent but always false for attaching, so the parent only supplies layout params.
    // Attaching happens separately below, so bind receives the inflated root and not the parent
    // that inflate returns when it attaches.
    View root = inflater.inflate(R.layout.fragment_inbox, parent, false);
    // attachToParent true with a null parent ends in a NullPointerException at addView, so a
    // parent is required whenever attaching is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInboxBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its ID kept for the error message.
    int id;
    // Lookups run in a fixed order, so when several views are missing, only the first in that
    // order is reported.
    missingId: {
      id = R.id.banner;
      // findChildViewById searches beneath rootView, not rootView itself; a null result means the
      // ID is absent from this hierarchy.
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      // The found view is wrapped in its own ViewInboxBannerBinding, so the banner field exposes
      // that nested binding instead of a raw view.
      ViewInboxBannerBinding bannerBinding = ViewInboxBannerBinding.bind(banner);

      id = R.id.conversations_none;
      LinearLayoutCompat conversationsNone = ViewBindings.findChildViewById(rootView, id);
      if (conversationsNone == null) {
        break missingId;
      }

      id = R.id.conversations_recycler;
      RecyclerView conversationsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (conversationsRecycler == null) {
        break missingId;
      }

      id = R.id.conversations_refresh;
      SwipeRefreshLayout conversationsRefresh = ViewBindings.findChildViewById(rootView, id);
      if (conversationsRefresh == null) {
        break missingId;
      }

      id = R.id.create_button;
      MaterialCardView createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      id = R.id.filter_assigned;
      FrameLayout filterAssigned = ViewBindings.findChildViewById(rootView, id);
      if (filterAssigned == null) {
        break missingId;
      }

      id = R.id.filter_assigned_all;
      RecyclerView filterAssignedAll = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedAll == null) {
        break missingId;
      }

      id = R.id.filter_assigned_button;
      // findChildViewById is generic, so its result is cast to the declared type here. A view with
      // this ID but another class throws ClassCastException at this assignment instead of
      // returning null.
      NonInteractiveCardView filterAssignedButton = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedButton == null) {
        break missingId;
      }

      id = R.id.filter_assigned_selected;
      LinearLayoutCompat filterAssignedSelected = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedSelected == null) {
        break missingId;
      }

      id = R.id.filter_assigned_selected_availability;
      AppCompatImageView filterAssignedSelectedAvailability = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedSelectedAvailability == null) {
        break missingId;
      }

      id = R.id.filter_assigned_selected_avatar;
      AppCompatImageView filterAssignedSelectedAvatar = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedSelectedAvatar == null) {
        break missingId;
      }

      id = R.id.filter_assigned_selected_shimmer;
      ShimmerFrameLayout filterAssignedSelectedShimmer = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedSelectedShimmer == null) {
        break missingId;
      }

      id = R.id.filter_assigned_selected_text;
      MaterialTextView filterAssignedSelectedText = ViewBindings.findChildViewById(rootView, id);
      if (filterAssignedSelectedText == null) {
        break missingId;
      }

      id = R.id.inbox_top;
      LinearLayoutCompat inboxTop = ViewBindings.findChildViewById(rootView, id);
      if (inboxTop == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.searchinput;
      SearchInput searchinput = ViewBindings.findChildViewById(rootView, id);
      if (searchinput == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind was given a root that is not a FrameLayout,
      // even after every child was found.
      return new FragmentInboxBinding((FrameLayout) rootView, bannerBinding, conversationsNone,
          conversationsRecycler, conversationsRefresh, createButton, filterAssigned,
          filterAssignedAll, filterAssignedButton, filterAssignedSelected,
          filterAssignedSelectedAvailability, filterAssignedSelectedAvatar,
          filterAssignedSelectedShimmer, filterAssignedSelectedText, inboxTop, progress,
          searchinput);
    }
    // Reached only through a break, where id still holds the ID that failed. For example, if
    // conversations_recycler were absent, id is R.id.conversations_recycler and getResourceName
    // returns a name of the form package:id/conversations_recycler.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying that readable resource name instead
    // of a raw integer ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
