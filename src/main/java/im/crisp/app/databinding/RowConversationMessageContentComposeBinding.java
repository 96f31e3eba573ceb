/*
 * Binds the row_conversation_message_content_compose layout to typed, non-null fields for a
 * LinearLayoutCompat, three dot views, an excerpt text view and the root card. The inflate
 * overloads build the tree and hand its root to bind. bind resolves all five children by ID once,
 * in declaration order, and throws on the first absent one. The root CardView is available both
 * from getRoot and as messageContent.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowConversationMessageContentComposeBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayoutCompat compose;

  /**
   * The three dot fields are typed as plain View, so a view of any type carrying these IDs binds
   * without a cast failure.
   */
  @NonNull
  public final View composeDot1;

  @NonNull
  public final View composeDot2;

  @NonNull
  public final View composeDot3;

  @NonNull
  public final MaterialTextView excerpt;

  @NonNull
  public final CardView messageContent;

  private RowConversationMessageContentComposeBinding(@NonNull CardView rootView,
      @NonNull LinearLayoutCompat compose, @NonNull View composeDot1, @NonNull View composeDot2,
      @NonNull View composeDot3, @NonNull MaterialTextView excerpt,
      @NonNull CardView messageContent) {
    this.rootView = rootView;
    this.compose = compose;
    this.composeDot1 = composeDot1;
    this.composeDot2 = composeDot2;
    this.composeDot3 = composeDot3;
    this.excerpt = excerpt;
    this.messageContent = messageContent;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMessageContentComposeBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMessageContentComposeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the layout root. A non-null parent is needed when
    // attachToParent is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.row_conversation_message_content_compose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMessageContentComposeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Example: if compose and compose_dot_1 resolve but compose_dot_2 does not, id holds
    // R.id.compose_dot_2 at the break, and the exception names that view.
    missingId: {
      id = R.id.compose;
      LinearLayoutCompat compose = ViewBindings.findChildViewById(rootView, id);
      if (compose == null) {
        break missingId;
      }

      id = R.id.compose_dot_1;
      View composeDot1 = ViewBindings.findChildViewById(rootView, id);
      if (composeDot1 == null) {
        break missingId;
      }

      id = R.id.compose_dot_2;
      View composeDot2 = ViewBindings.findChildViewById(rootView, id);
      if (composeDot2 == null) {
        break missingId;
      }

      id = R.id.compose_dot_3;
      View composeDot3 = ViewBindings.findChildViewById(rootView, id);
      if (composeDot3 == null) {
        break missingId;
      }

      id = R.id.excerpt;
      MaterialTextView excerpt = ViewBindings.findChildViewById(rootView, id);
      if (excerpt == null) {
        break missingId;
      }

      // Reuses the root as messageContent, and fails with ClassCastException if the root is not a
      // CardView.
      CardView messageContent = (CardView) rootView;

      return new RowConversationMessageContentComposeBinding((CardView) rootView, compose, composeDot1,
          composeDot2, composeDot3, excerpt, messageContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
