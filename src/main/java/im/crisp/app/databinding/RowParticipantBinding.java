/*
 * Binds the row_participant layout, whose root must be a SoftTextInputLayout, to the one
 * TextInputEditText inside it. inflate builds the tree and optionally attaches it, then bind finds
 * R.id.text under the root and throws, naming that id, if it is absent.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import im.crisp.app.R;
import im.crisp.app.ui.views.SoftTextInputLayout;

public final class RowParticipantBinding implements ViewBinding {
  @NonNull
  private final SoftTextInputLayout rootView;

  @NonNull
  public final TextInputEditText text;

  private RowParticipantBinding(@NonNull SoftTextInputLayout rootView,
      @NonNull TextInputEditText text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public SoftTextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowParticipantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root for bind; parent supplies only layout params.
    View root = inflater.inflate(R.layout.row_participant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowParticipantBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text;
      TextInputEditText text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root is cast, not searched for, so a root of another class throws ClassCastException
      // after text was found.
      return new RowParticipantBinding((SoftTextInputLayout) rootView, text);
    }
    // With a single lookup, this message can only ever name R.id.text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
