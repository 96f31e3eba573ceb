/*
 * Binds the fragment_gallery layout: a FrameLayout root holding close, download, next, previous
 * and zoom image buttons, plus the FrameLayouts crisp_gallery_controls and
 * crisp_gallery_pager_placeholder. inflate creates the tree and defers to bind. bind resolves all
 * seven children in field order and throws for the first that is missing. The returned instance
 * exposes each child as a final field, so callers read them directly after a single lookup pass.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.crisp.app.R;

public final class FragmentGalleryBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; bind casts the view it receives to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageButton crispGalleryClose;

  @NonNull
  public final FrameLayout crispGalleryControls;

  @NonNull
  public final AppCompatImageButton crispGalleryDownload;

  @NonNull
  public final AppCompatImageButton crispGalleryNext;

  /**
   * A FrameLayout found by id. This binding stores the reference only and adds nothing inside it.
   */
  @NonNull
  public final FrameLayout crispGalleryPagerPlaceholder;

  @NonNull
  public final AppCompatImageButton crispGalleryPrevious;

  @NonNull
  public final AppCompatImageButton crispGalleryZoom;

  private FragmentGalleryBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageButton crispGalleryClose,
      @NonNull FrameLayout crispGalleryControls,
      @NonNull AppCompatImageButton crispGalleryDownload,
      @NonNull AppCompatImageButton crispGalleryNext,
      @NonNull FrameLayout crispGalleryPagerPlaceholder,
      @NonNull AppCompatImageButton crispGalleryPrevious,
      @NonNull AppCompatImageButton crispGalleryZoom) {
    this.rootView = rootView;
    this.crispGalleryClose = crispGalleryClose;
    this.crispGalleryControls = crispGalleryControls;
    this.crispGalleryDownload = crispGalleryDownload;
    this.crispGalleryNext = crispGalleryNext;
    this.crispGalleryPagerPlaceholder = crispGalleryPagerPlaceholder;
    this.crispGalleryPrevious = crispGalleryPrevious;
    this.crispGalleryZoom = crispGalleryZoom;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The inflater never attaches, and the addView below needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups share id. If crisp_gallery_next and crisp_gallery_zoom were both missing,
    // control leaves at the next-button check, and the message names crisp_gallery_next only.
    missingId: {
      id = R.id.crisp_gallery_close;
      AppCompatImageButton crispGalleryClose = ViewBindings.findChildViewById(rootView, id);
      if (crispGalleryClose == null) {
        break missingId;
      }

      id = R.id.crisp_gallery_controls;
      FrameLayout crispGalleryControls = ViewBindings.findChildViewById(rootView, id);
      if (crispGalleryControls == null) {
        break missingId;
      }

      id = R.id.crisp_gallery_download;
      AppCompatImageButton crispGalleryDownload = ViewBindings.findChildViewById(rootView, id);
      if (crispGalleryDownload == null) {
        break missingId;
      }

      id = R.id.crisp_gallery_next;
      AppCompatImageButton crispGalleryNext = ViewBindings.findChildViewById(rootView, id);
      if (crispGalleryNext == null) {
        break missingId;
      }

      id = R.id.crisp_gallery_pager_placeholder;
      FrameLayout crispGalleryPagerPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (crispGalleryPagerPlaceholder == null) {
        break missingId;
      }

      id = R.id.crisp_gallery_previous;
      AppCompatImageButton crispGalleryPrevious = ViewBindings.findChildViewById(rootView, id);
      if (crispGalleryPrevious == null) {
        break missingId;
      }

      id = R.id.crisp_gallery_zoom;
      AppCompatImageButton crispGalleryZoom = ViewBindings.findChildViewById(rootView, id);
      if (crispGalleryZoom == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The cast throws ClassCastException if the
      // root is not a FrameLayout.
      return new FragmentGalleryBinding((FrameLayout) rootView, crispGalleryClose,
          crispGalleryControls, crispGalleryDownload, crispGalleryNext, crispGalleryPagerPlaceholder,
          crispGalleryPrevious, crispGalleryZoom);
    }
    // getResourceName turns the failed id into its package:type/entry name so the exception
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
