/*
 * Wraps the row_conversation_media_smiley layout, whose root is a single image button that also
 * serves as imageSmiley. inflate creates the button, and bind null-checks it and casts it. bind
 * does no child lookup, so the only failures are a null root or a root of another type.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import im.crisp.app.R;

public final class RowConversationMediaSmileyBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageButton rootView;

  /**
   * Refers to the very same object as getRoot(), so changes through either reference affect one
   * view.
   */
  @NonNull
  public final AppCompatImageButton imageSmiley;

  private RowConversationMediaSmileyBinding(@NonNull AppCompatImageButton rootView,
      @NonNull AppCompatImageButton imageSmiley) {
    this.rootView = rootView;
    this.imageSmiley = imageSmiley;
  }

  @Override
  @NonNull
  public AppCompatImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMediaSmileyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMediaSmileyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_conversation_media_smiley, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMediaSmileyBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so this check is the only thing that keeps a null root out of
    // both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the image button; a view of another type fails here with
    // ClassCastException.
    AppCompatImageButton imageSmiley = (AppCompatImageButton) rootView;

    return new RowConversationMediaSmileyBinding((AppCompatImageButton) rootView, imageSmiley);
  }
}
