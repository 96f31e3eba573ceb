/*
 * Wraps the row_profile_email_transcript_divider layout and exposes only its root as a plain View.
 * bind accepts any non-null view without casting it or looking up children.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import im.crisp.app.R;

public final class RowProfileEmailTranscriptDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private RowProfileEmailTranscriptDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RowProfileEmailTranscriptDividerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no layout params from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowProfileEmailTranscriptDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_profile_email_transcript_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowProfileEmailTranscriptDividerBinding bind(@NonNull View rootView) {
    // This is the only check in bind: any non-null view is accepted, whatever its type or layout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RowProfileEmailTranscriptDividerBinding(rootView);
  }
}
