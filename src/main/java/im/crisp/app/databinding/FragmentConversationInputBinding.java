/*
 * Binds the fragment_conversation_input layout: a LinearLayoutCompat root holding attachment,
 * expand, more and send buttons, a SelectionAwareEditText, a SoftTextInputLayout and an included
 * progress layout. inflate creates the view tree and passes it to bind, which resolves each
 * required child in a fixed order and stops at the first missing one. The included progress view
 * is wrapped in its own ProgressbarAttachmentBinding, so its inner views are reached through
 * attachmentProgress rather than through fields of this class.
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

import im.crisp.app.R;
import im.crisp.app.ui.views.SelectionAwareEditText;
import im.crisp.app.ui.views.SoftTextInputLayout;

public final class FragmentConversationInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton attachmentButton;

  /**
   * Nested binding for the included layout; its root is the view found under
   * R.id.attachment_progress.
   */
  @NonNull
  public final ProgressbarAttachmentBinding attachmentProgress;

  @NonNull
  public final MaterialButton expandButton;

  @NonNull
  public final SelectionAwareEditText inputTextEdit;

  @NonNull
  public final SoftTextInputLayout inputTextLayout;

  @NonNull
  public final MaterialButton moreButton;

  @NonNull
  public final MaterialButton sendButton;

  private FragmentConversationInputBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton attachmentButton,
      @NonNull ProgressbarAttachmentBinding attachmentProgress,
      @NonNull MaterialButton expandButton, @NonNull SelectionAwareEditText inputTextEdit,
      @NonNull SoftTextInputLayout inputTextLayout, @NonNull MaterialButton moreButton,
      @NonNull MaterialButton sendButton) {
    this.rootView = rootView;
    this.attachmentButton = attachmentButton;
    this.attachmentProgress = attachmentProgress;
    this.expandButton = expandButton;
    this.inputTextEdit = inputTextEdit;
    this.inputTextLayout = inputTextLayout;
    this.moreButton = moreButton;
    this.sendButton = sendButton;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConversationInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConversationInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching happens through addView, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_conversation_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConversationInputBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order. id always holds the last id searched, so the exception after
    // the block names the first child that is missing.
    missingId: {
      id = R.id.attachment_button;
      MaterialButton attachmentButton = ViewBindings.findChildViewById(rootView, id);
      if (attachmentButton == null) {
        break missingId;
      }

      id = R.id.attachment_progress;
      // This view is looked up as a plain View because it is the root of an included layout; only
      // the binding built from it is stored.
      View attachmentProgress = ViewBindings.findChildViewById(rootView, id);
      if (attachmentProgress == null) {
        break missingId;
      }
      // The nested binding is built here, before expand_button and the later ids are checked. Any
      // exception it raises therefore comes ahead of a missing-view error for those later ids.
      ProgressbarAttachmentBinding binding_attachmentProgress = ProgressbarAttachmentBinding.bind(attachmentProgress);

      id = R.id.expand_button;
      MaterialButton expandButton = ViewBindings.findChildViewById(rootView, id);
      if (expandButton == null) {
        break missingId;
      }

      id = R.id.input_text_edit;
      SelectionAwareEditText inputTextEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputTextEdit == null) {
        break missingId;
      }

      id = R.id.input_text_layout;
      SoftTextInputLayout inputTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputTextLayout == null) {
        break missingId;
      }

      id = R.id.more_button;
      MaterialButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.send_button;
      MaterialButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a LinearLayoutCompat, so bind
      // accepts only views with this layout's root type.
      return new FragmentConversationInputBinding((LinearLayoutCompat) rootView, attachmentButton,
          binding_attachmentProgress, expandButton, inputTextEdit, inputTextLayout, moreButton,
          sendButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
