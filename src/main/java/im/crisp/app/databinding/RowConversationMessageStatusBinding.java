/*
 * Binds the message status row: a FrameLayout root, reused as messageStatus, holding an error
 * group with a retry text and a read group. inflate builds the layout without attaching it through
 * the inflater and then calls bind. bind looks up the three children in order and throws a
 * NullPointerException naming the first absent one.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowConversationMessageStatusBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout messageStatus;

  @NonNull
  public final LinearLayout messageStatusError;

  @NonNull
  public final MaterialTextView messageStatusErrorRetry;

  @NonNull
  public final LinearLayout messageStatusRead;

  private RowConversationMessageStatusBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout messageStatus, @NonNull LinearLayout messageStatusError,
      @NonNull MaterialTextView messageStatusErrorRetry,
      @NonNull LinearLayout messageStatusRead) {
    this.rootView = rootView;
    this.messageStatus = messageStatus;
    this.messageStatusError = messageStatusError;
    this.messageStatusErrorRetry = messageStatusErrorRetry;
    this.messageStatusRead = messageStatusRead;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMessageStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view is created detached with no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMessageStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_conversation_message_status, parent, false);
    if (attachToParent) {
      // Attaching here, after inflating with false, means a true flag with a null parent throws at
      // this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMessageStatusBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // This cast runs before id is first assigned, so a wrong root type fails with
      // ClassCastException and never reaches the missing-id message. Each break below still comes
      // after an id is set.
      FrameLayout messageStatus = (FrameLayout) rootView;

      id = R.id.message_status_error;
      LinearLayout messageStatusError = ViewBindings.findChildViewById(rootView, id);
      if (messageStatusError == null) {
        break missingId;
      }

      id = R.id.message_status_error_retry;
      MaterialTextView messageStatusErrorRetry = ViewBindings.findChildViewById(rootView, id);
      if (messageStatusErrorRetry == null) {
        break missingId;
      }

      id = R.id.message_status_read;
      LinearLayout messageStatusRead = ViewBindings.findChildViewById(rootView, id);
      if (messageStatusRead == null) {
        break missingId;
      }

      return new RowConversationMessageStatusBinding((FrameLayout) rootView, messageStatus,
          messageStatusError, messageStatusErrorRetry, messageStatusRead);
    }
    // Reached only through a break, with id set to the failed lookup, for example
    // R.id.message_status_read when only the read group is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
