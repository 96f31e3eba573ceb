/*
 * Binds the row_conversation_message_content_note layout, whose root is a FrameLayout, to typed,
 * non-null fields for a blur view, an inner card, a LinearLayoutCompat and two text views. The
 * inflate overloads create the tree and pass its root to bind, which resolves five children by ID
 * once and throws on the first absent one. The root FrameLayout is exposed by getRoot and again as
 * messageContent, while messageCard is a separate child card.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import eightbitlab.com.blurview.BlurView;

import im.crisp.app.R;

public final class RowConversationMessageContentNoteBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final CardView messageCard;

  /**
   * The root FrameLayout itself, assigned by a cast in bind rather than an ID lookup.
   */
  @NonNull
  public final FrameLayout messageContent;

  @NonNull
  public final LinearLayoutCompat noteContent;

  @NonNull
  public final MaterialTextView noteHeader;

  @NonNull
  public final MaterialTextView noteText;

  private RowConversationMessageContentNoteBinding(@NonNull FrameLayout rootView,
      @NonNull BlurView blurView, @NonNull CardView messageCard,
      @NonNull FrameLayout messageContent, @NonNull LinearLayoutCompat noteContent,
      @NonNull MaterialTextView noteHeader, @NonNull MaterialTextView noteText) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.messageCard = messageCard;
    this.messageContent = messageContent;
    this.noteContent = noteContent;
    this.noteHeader = noteHeader;
    this.noteText = noteText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMessageContentNoteBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMessageContentNoteBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root is returned. With attachToParent true, parent must
    // be non-null for the addView call below.
    View root = inflater.inflate(R.layout.row_conversation_message_content_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMessageContentNoteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so the break on the first null result leaves that view's ID
    // for the error. note_text, last in the order, is checked only if all earlier lookups resolve.
    missingId: {
      id = R.id.blur_view;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.message_card;
      CardView messageCard = ViewBindings.findChildViewById(rootView, id);
      if (messageCard == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      FrameLayout messageContent = (FrameLayout) rootView;

      id = R.id.note_content;
      LinearLayoutCompat noteContent = ViewBindings.findChildViewById(rootView, id);
      if (noteContent == null) {
        break missingId;
      }

      id = R.id.note_header;
      MaterialTextView noteHeader = ViewBindings.findChildViewById(rootView, id);
      if (noteHeader == null) {
        break missingId;
      }

      id = R.id.note_text;
      MaterialTextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      return new RowConversationMessageContentNoteBinding((FrameLayout) rootView, blurView, messageCard,
          messageContent, noteContent, noteHeader, noteText);
    }
    // getResourceName converts the failing ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
