/*
 * Wraps the attachment bottom-sheet layout in a typed holder. Both inflate overloads build the
 * view tree from R.layout.bottomsheet_attachment and pass it to bind. bind finds each required
 * child by id and hands them to the private constructor, so code that binds an already inflated
 * view gets the same missing-view check. The result exposes two LinearLayoutCompat containers and
 * three buttons as final fields, plus the LinearLayout root through getRoot.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.crisp.app.R;

public final class BottomsheetAttachmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayoutCompat bottomsheetAttachmentSelectFile;

  @NonNull
  public final AppCompatButton bottomsheetAttachmentSelectFileButton;

  @NonNull
  public final AppCompatButton bottomsheetAttachmentSelectPhotoButton;

  @NonNull
  public final LinearLayoutCompat bottomsheetAttachmentTakePhoto;

  @NonNull
  public final AppCompatButton bottomsheetAttachmentTakePhotoButton;

  private BottomsheetAttachmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayoutCompat bottomsheetAttachmentSelectFile,
      @NonNull AppCompatButton bottomsheetAttachmentSelectFileButton,
      @NonNull AppCompatButton bottomsheetAttachmentSelectPhotoButton,
      @NonNull LinearLayoutCompat bottomsheetAttachmentTakePhoto,
      @NonNull AppCompatButton bottomsheetAttachmentTakePhotoButton) {
    this.rootView = rootView;
    this.bottomsheetAttachmentSelectFile = bottomsheetAttachmentSelectFile;
    this.bottomsheetAttachmentSelectFileButton = bottomsheetAttachmentSelectFileButton;
    this.bottomsheetAttachmentSelectPhotoButton = bottomsheetAttachmentSelectPhotoButton;
    this.bottomsheetAttachmentTakePhoto = bottomsheetAttachmentTakePhoto;
    this.bottomsheetAttachmentTakePhotoButton = bottomsheetAttachmentTakePhotoButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root's layout_ attributes with no parent to build LayoutParams
    // from; use the three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the parent only supplies LayoutParams and bind
    // receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.bottomsheet_attachment, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetAttachmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then names it in the error.
    int id;
    // Getting through every lookup reaches the return; any break skips it and falls through to the
    // throw below.
    missingId: {
      id = R.id.bottomsheet_attachment_select_file;
      // findChildViewById is generic, so this assignment casts the result; a view of another type
      // under this id throws ClassCastException, not the missing-view error.
      LinearLayoutCompat bottomsheetAttachmentSelectFile = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetAttachmentSelectFile == null) {
        break missingId;
      }

      id = R.id.bottomsheet_attachment_select_file_button;
      AppCompatButton bottomsheetAttachmentSelectFileButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetAttachmentSelectFileButton == null) {
        break missingId;
      }

      id = R.id.bottomsheet_attachment_select_photo_button;
      AppCompatButton bottomsheetAttachmentSelectPhotoButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetAttachmentSelectPhotoButton == null) {
        break missingId;
      }

      id = R.id.bottomsheet_attachment_take_photo;
      LinearLayoutCompat bottomsheetAttachmentTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetAttachmentTakePhoto == null) {
        break missingId;
      }

      id = R.id.bottomsheet_attachment_take_photo_button;
      AppCompatButton bottomsheetAttachmentTakePhotoButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetAttachmentTakePhotoButton == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; binding any other view fails here with
      // ClassCastException.
      return new BottomsheetAttachmentBinding((LinearLayout) rootView,
          bottomsheetAttachmentSelectFile, bottomsheetAttachmentSelectFileButton,
          bottomsheetAttachmentSelectPhotoButton, bottomsheetAttachmentTakePhoto,
          bottomsheetAttachmentTakePhotoButton);
    }
    // The local may share the label's name because Java keeps labels apart. getResourceName gives
    // package:type/entry, e.g. a missing select-file row reports
    // "im.crisp.app:id/bottomsheet_attachment_select_file".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
