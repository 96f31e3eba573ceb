/*
 * Binds the row_profile_notepad layout: a linear root with a text input and cancel and save
 * buttons. Either inflate overload creates the view and hands it to bind. bind resolves
 * notepad_button_cancel, notepad_button_save and notepad_edit in that order and returns a binding
 * only when all three exist.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import im.crisp.app.R;

public final class RowProfileNotepadBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton notepadButtonCancel;

  @NonNull
  public final MaterialButton notepadButtonSave;

  @NonNull
  public final TextInputEditText notepadEdit;

  private RowProfileNotepadBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton notepadButtonCancel, @NonNull MaterialButton notepadButtonSave,
      @NonNull TextInputEditText notepadEdit) {
    this.rootView = rootView;
    this.notepadButtonCancel = notepadButtonCancel;
    this.notepadButtonSave = notepadButtonSave;
    this.notepadEdit = notepadEdit;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowProfileNotepadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowProfileNotepadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, shapes the layout params only. The conditional addView below does the
    // attaching and fails on a null parent.
    View root = inflater.inflate(R.layout.row_profile_notepad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowProfileNotepadBinding bind(@NonNull View rootView) {
    // Tracks the id currently sought, so a break out of the labeled block leaves it pointing at
    // the missing view.
    int id;
    missingId: {
      id = R.id.notepad_button_cancel;
      MaterialButton notepadButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (notepadButtonCancel == null) {
        break missingId;
      }

      id = R.id.notepad_button_save;
      MaterialButton notepadButtonSave = ViewBindings.findChildViewById(rootView, id);
      if (notepadButtonSave == null) {
        break missingId;
      }

      // For example, with both buttons present and the edit field absent, id ends as
      // R.id.notepad_edit and the exception names that resource.
      id = R.id.notepad_edit;
      TextInputEditText notepadEdit = ViewBindings.findChildViewById(rootView, id);
      if (notepadEdit == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a LinearLayoutCompat passes the child
      // checks and then throws ClassCastException.
      return new RowProfileNotepadBinding((LinearLayoutCompat) rootView, notepadButtonCancel,
          notepadButtonSave, notepadEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
