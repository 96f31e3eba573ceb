/*
 * Wraps the row_profile_email_transcript layout, whose root is a single Material text view.
 * inflate creates it, and bind only checks it for null and casts it.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowProfileEmailTranscriptBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView rootView;

  private RowProfileEmailTranscriptBinding(@NonNull MaterialTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowProfileEmailTranscriptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowProfileEmailTranscriptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given. Attaching is left to the next step and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.row_profile_email_transcript, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowProfileEmailTranscriptBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not a MaterialTextView. No child lookup
    // is done.
    return new RowProfileEmailTranscriptBinding((MaterialTextView) rootView);
  }
}
