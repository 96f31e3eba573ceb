/*
 * Binds the row_conversation_message_content_field layout to typed, non-null fields for a blur
 * view, a LinearLayout container, a checkbox, a title text view and the root card. The inflate
 * overloads build the tree and pass its root to bind, which resolves the four children by ID once
 * and throws on the first absent one. The root CardView is reachable both through getRoot and as
 * messageContent.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import eightbitlab.com.blurview.BlurView;

import im.crisp.app.R;

public final class RowConversationMessageContentFieldBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final LinearLayout fieldContent;

  @NonNull
  public final AppCompatCheckBox fieldSelected;

  @NonNull
  public final MaterialTextView fieldTitle;

  /**
   * Same instance as rootView, taken by casting the root in bind.
   */
  @NonNull
  public final CardView messageContent;

  private RowConversationMessageContentFieldBinding(@NonNull CardView rootView,
      @NonNull BlurView blurView, @NonNull LinearLayout fieldContent,
      @NonNull AppCompatCheckBox fieldSelected, @NonNull MaterialTextView fieldTitle,
      @NonNull CardView messageContent) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.fieldContent = fieldContent;
    this.fieldSelected = fieldSelected;
    this.fieldTitle = fieldTitle;
    this.messageContent = messageContent;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMessageContentFieldBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMessageContentFieldBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so this is the layout root. Attaching is done here instead and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_conversation_message_content_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMessageContentFieldBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID of the lookup in progress, so breaking on a null result carries that
    // view's ID to the exception below.
    missingId: {
      id = R.id.blur_view;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.field_content;
      LinearLayout fieldContent = ViewBindings.findChildViewById(rootView, id);
      if (fieldContent == null) {
        break missingId;
      }

      id = R.id.field_selected;
      AppCompatCheckBox fieldSelected = ViewBindings.findChildViewById(rootView, id);
      if (fieldSelected == null) {
        break missingId;
      }

      id = R.id.field_title;
      MaterialTextView fieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (fieldTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CardView.
      CardView messageContent = (CardView) rootView;

      return new RowConversationMessageContentFieldBinding((CardView) rootView, blurView, fieldContent,
          fieldSelected, fieldTitle, messageContent);
    }
    // getResourceName maps the failing integer ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
