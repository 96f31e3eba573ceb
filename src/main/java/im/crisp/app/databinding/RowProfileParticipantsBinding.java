/*
 * Binds the row_profile_participants layout, a LinearLayoutCompat root holding a button, a text
 * input and a RecyclerView, to typed fields. Callers either inflate the layout through one of the
 * inflate methods, which both end in bind, or pass an already inflated view straight to bind. bind
 * resolves each child once, and the fields are final, so later access to those views goes through
 * the binding instead of repeated lookups.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import im.crisp.app.R;

public final class RowProfileParticipantsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton participantsButton;

  @NonNull
  public final TextInputEditText participantsInput;

  @NonNull
  public final RecyclerView participantsRecycler;

  private RowProfileParticipantsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton participantsButton, @NonNull TextInputEditText participantsInput,
      @NonNull RecyclerView participantsRecycler) {
    this.rootView = rootView;
    this.participantsButton = participantsButton;
    this.participantsInput = participantsInput;
    this.participantsRecycler = participantsRecycler;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowProfileParticipantsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout attributes are not resolved against any
    // container and the returned row is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowProfileParticipantsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters from parent
    // without adding the view. Attaching is done separately below and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.row_profile_participants, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowProfileParticipantsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing child can be reported by name.
    int id;
    missingId: {
      id = R.id.participants_button;
      // Each lookup runs under rootView. The first child that is absent jumps past the return with
      // id still naming it, so the later children are never checked.
      MaterialButton participantsButton = ViewBindings.findChildViewById(rootView, id);
      if (participantsButton == null) {
        break missingId;
      }

      id = R.id.participants_input;
      TextInputEditText participantsInput = ViewBindings.findChildViewById(rootView, id);
      if (participantsInput == null) {
        break missingId;
      }

      id = R.id.participants_recycler;
      RecyclerView participantsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (participantsRecycler == null) {
        break missingId;
      }

      return new RowProfileParticipantsBinding((LinearLayoutCompat) rootView, participantsButton,
          participantsInput, participantsRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
