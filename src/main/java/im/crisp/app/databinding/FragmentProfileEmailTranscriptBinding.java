/*
 * Binds the email transcript layout, whose LinearLayoutCompat root contains three included rows
 * with the IDs cancel, operator and user. Each row is found as a plain View and wrapped in its own
 * RowProfileEmailTranscriptBinding. The three fields therefore share one row type, and callers set
 * up each row through its nested binding. inflate feeds bind, and bind builds the object only when
 * all three rows are found.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.crisp.app.R;

public final class FragmentProfileEmailTranscriptBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RowProfileEmailTranscriptBinding cancel;

  @NonNull
  public final RowProfileEmailTranscriptBinding operator;

  @NonNull
  public final RowProfileEmailTranscriptBinding user;

  private FragmentProfileEmailTranscriptBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RowProfileEmailTranscriptBinding cancel,
      @NonNull RowProfileEmailTranscriptBinding operator,
      @NonNull RowProfileEmailTranscriptBinding user) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.operator = operator;
    this.user = user;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileEmailTranscriptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileEmailTranscriptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_profile_email_transcript, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileEmailTranscriptBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its ID kept for the error message.
    int id;
    missingId: {
      // If cancel is missing, nothing is bound, the thrown message names cancel, and operator and
      // user are never looked up.
      id = R.id.cancel;
      View cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }
      // Each row is bound right after its own lookup, so an exception thrown from a row's bind
      // stops the method before the next row is searched.
      RowProfileEmailTranscriptBinding cancelBinding = RowProfileEmailTranscriptBinding.bind(cancel);

      id = R.id.operator;
      View operator = ViewBindings.findChildViewById(rootView, id);
      if (operator == null) {
        break missingId;
      }
      RowProfileEmailTranscriptBinding operatorBinding = RowProfileEmailTranscriptBinding.bind(operator);

      id = R.id.user;
      View user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }
      RowProfileEmailTranscriptBinding userBinding = RowProfileEmailTranscriptBinding.bind(user);

      // The cast throws ClassCastException if the given root is not a LinearLayoutCompat.
      return new FragmentProfileEmailTranscriptBinding((LinearLayoutCompat) rootView, cancelBinding,
          operatorBinding, userBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
