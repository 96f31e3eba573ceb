/*
 * Binds the dialog_conversation_create layout to typed fields: cancel and confirm buttons, four
 * text fields (email, nickname, phone, subject), each with its own SoftTextInputLayout, and a
 * MaterialAutoCompleteTextView for the segment. Callers either inflate the layout or pass an
 * existing view tree; both paths end in bind. bind looks up all eleven children in a fixed order
 * and builds the instance only if every one is present, so a half-bound dialog never reaches the
 * caller. References are set once and never change.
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
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import im.crisp.app.R;
import im.crisp.app.ui.views.LoadingButton;
import im.crisp.app.ui.views.SoftTextInputLayout;

public final class DialogConversationCreateBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton buttonCancel;

  /**
   * Typed as the app's LoadingButton and not MaterialButton, so the view found under
   * button_confirm must be that class.
   */
  @NonNull
  public final LoadingButton buttonConfirm;

  @NonNull
  public final TextInputEditText emailEdit;

  /**
   * Each edit field sits beside its own layout field; both are bound separately, and a missing
   * layout fails bind even when its edit exists.
   */
  @NonNull
  public final SoftTextInputLayout emailLayout;

  @NonNull
  public final TextInputEditText nicknameEdit;

  @NonNull
  public final SoftTextInputLayout nicknameLayout;

  @NonNull
  public final TextInputEditText phoneEdit;

  @NonNull
  public final SoftTextInputLayout phoneLayout;

  /**
   * The only input with no matching layout field; segment_edit is bound alone.
   */
  @NonNull
  public final MaterialAutoCompleteTextView segmentEdit;

  @NonNull
  public final TextInputEditText subjectEdit;

  @NonNull
  public final SoftTextInputLayout subjectLayout;

  /**
   * Private and reached only from bind, so all eleven arguments are non-null by construction.
   */
  private DialogConversationCreateBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton buttonCancel, @NonNull LoadingButton buttonConfirm,
      @NonNull TextInputEditText emailEdit, @NonNull SoftTextInputLayout emailLayout,
      @NonNull TextInputEditText nicknameEdit, @NonNull SoftTextInputLayout nicknameLayout,
      @NonNull TextInputEditText phoneEdit, @NonNull SoftTextInputLayout phoneLayout,
      @NonNull MaterialAutoCompleteTextView segmentEdit, @NonNull TextInputEditText subjectEdit,
      @NonNull SoftTextInputLayout subjectLayout) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonConfirm = buttonConfirm;
    this.emailEdit = emailEdit;
    this.emailLayout = emailLayout;
    this.nicknameEdit = nicknameEdit;
    this.nicknameLayout = nicknameLayout;
    this.phoneEdit = phoneEdit;
    this.phoneLayout = phoneLayout;
    this.segmentEdit = segmentEdit;
    this.subjectEdit = subjectEdit;
    this.subjectLayout = subjectLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConversationCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConversationCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind receives the layout root rather than parent. The manual
    // addView then requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_conversation_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConversationCreateBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.button_cancel;
      MaterialButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_confirm;
      // The generic findChildViewById is assigned to the LoadingButton variable. A view of another
      // class under this id would fail with ClassCastException, not with the missing-view error.
      LoadingButton buttonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirm == null) {
        break missingId;
      }

      id = R.id.email_edit;
      TextInputEditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.email_layout;
      SoftTextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.nickname_edit;
      TextInputEditText nicknameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nicknameEdit == null) {
        break missingId;
      }

      id = R.id.nickname_layout;
      SoftTextInputLayout nicknameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nicknameLayout == null) {
        break missingId;
      }

      id = R.id.phone_edit;
      TextInputEditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (phoneEdit == null) {
        break missingId;
      }

      id = R.id.phone_layout;
      SoftTextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.segment_edit;
      // Found by the same generic lookup as the others, so this id must belong to a
      // MaterialAutoCompleteTextView.
      MaterialAutoCompleteTextView segmentEdit = ViewBindings.findChildViewById(rootView, id);
      if (segmentEdit == null) {
        break missingId;
      }

      id = R.id.subject_edit;
      TextInputEditText subjectEdit = ViewBindings.findChildViewById(rootView, id);
      if (subjectEdit == null) {
        break missingId;
      }

      id = R.id.subject_layout;
      SoftTextInputLayout subjectLayout = ViewBindings.findChildViewById(rootView, id);
      if (subjectLayout == null) {
        break missingId;
      }

      // The cast to LinearLayoutCompat runs last; a root of another type throws ClassCastException
      // only after all eleven children were found.
      return new DialogConversationCreateBinding((LinearLayoutCompat) rootView, buttonCancel,
          buttonConfirm, emailEdit, emailLayout, nicknameEdit, nicknameLayout, phoneEdit,
          phoneLayout, segmentEdit, subjectEdit, subjectLayout);
    }
    // Reached only through a break; id is the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
