/*
 * Binds the row_conversation_message_content_event layout to typed, non-null fields for a blur
 * view, two LinearLayoutCompat containers, an icon, two text views and the root card. Either
 * inflate overload builds the tree and calls bind, which finds six children by ID once and throws
 * if any is absent. The root CardView is exposed both by getRoot and as messageContent, so the two
 * refer to one object.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import eightbitlab.com.blurview.BlurView;

import im.crisp.app.R;

public final class RowConversationMessageContentEventBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final LinearLayoutCompat eventContent;

  @NonNull
  public final AppCompatImageView eventIcon;

  @NonNull
  public final MaterialTextView eventName;

  @NonNull
  public final LinearLayoutCompat eventText;

  @NonNull
  public final MaterialTextView eventTextContent;

  @NonNull
  public final CardView messageContent;

  private RowConversationMessageContentEventBinding(@NonNull CardView rootView,
      @NonNull BlurView blurView, @NonNull LinearLayoutCompat eventContent,
      @NonNull AppCompatImageView eventIcon, @NonNull MaterialTextView eventName,
      @NonNull LinearLayoutCompat eventText, @NonNull MaterialTextView eventTextContent,
      @NonNull CardView messageContent) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.eventContent = eventContent;
    this.eventIcon = eventIcon;
    this.eventName = eventName;
    this.eventText = eventText;
    this.eventTextContent = eventTextContent;
    this.messageContent = messageContent;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMessageContentEventBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMessageContentEventBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root because attachToRoot is false. parent only provides layout params
    // here and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.row_conversation_message_content_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMessageContentEventBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The six lookups run in this order: blur_view, event_content, event_icon, event_name,
    // event_text, event_text_content. id is updated before each one, so the break on the first
    // null leaves exactly that ID for the error.
    missingId: {
      id = R.id.blur_view;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.event_content;
      LinearLayoutCompat eventContent = ViewBindings.findChildViewById(rootView, id);
      if (eventContent == null) {
        break missingId;
      }

      id = R.id.event_icon;
      AppCompatImageView eventIcon = ViewBindings.findChildViewById(rootView, id);
      if (eventIcon == null) {
        break missingId;
      }

      id = R.id.event_name;
      MaterialTextView eventName = ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.event_text;
      LinearLayoutCompat eventText = ViewBindings.findChildViewById(rootView, id);
      if (eventText == null) {
        break missingId;
      }

      id = R.id.event_text_content;
      MaterialTextView eventTextContent = ViewBindings.findChildViewById(rootView, id);
      if (eventTextContent == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CardView.
      CardView messageContent = (CardView) rootView;

      return new RowConversationMessageContentEventBinding((CardView) rootView, blurView, eventContent,
          eventIcon, eventName, eventText, eventTextContent, messageContent);
    }
    // Reached only after a break. The resource name of id lets the message identify which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
