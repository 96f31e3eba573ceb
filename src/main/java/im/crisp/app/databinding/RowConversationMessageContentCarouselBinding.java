/*
 * Binds the row_conversation_message_content_carousel layout, whose root is a LinearLayoutCompat,
 * to typed, non-null fields for a blur view, an inner card, a RecyclerView and a text view. The
 * inflate overloads create the tree, and bind resolves each child by ID once, throwing if one is
 * absent. The root layout is exposed twice, via getRoot and as messageContent, while messageCard
 * is a separate child card.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import eightbitlab.com.blurview.BlurView;

import im.crisp.app.R;

public final class RowConversationMessageContentCarouselBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final CardView messageCard;

  /**
   * Holds the root LinearLayoutCompat itself, not a looked-up child.
   */
  @NonNull
  public final LinearLayoutCompat messageContent;

  @NonNull
  public final RecyclerView messageTargets;

  @NonNull
  public final MaterialTextView messageText;

  private RowConversationMessageContentCarouselBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull BlurView blurView, @NonNull CardView messageCard,
      @NonNull LinearLayoutCompat messageContent, @NonNull RecyclerView messageTargets,
      @NonNull MaterialTextView messageText) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.messageCard = messageCard;
    this.messageContent = messageContent;
    this.messageTargets = messageTargets;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMessageContentCarouselBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMessageContentCarouselBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached even when a parent is given, so the cast in bind sees the
    // layout root. parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.row_conversation_message_content_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMessageContentCarouselBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID before the lookup. On the first null, the break carries that ID out,
    // so later views such as message_targets are not searched.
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

      // A ClassCastException here means the root is not a LinearLayoutCompat.
      LinearLayoutCompat messageContent = (LinearLayoutCompat) rootView;

      id = R.id.message_targets;
      RecyclerView messageTargets = ViewBindings.findChildViewById(rootView, id);
      if (messageTargets == null) {
        break missingId;
      }

      id = R.id.message_text;
      MaterialTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new RowConversationMessageContentCarouselBinding((LinearLayoutCompat) rootView, blurView,
          messageCard, messageContent, messageTargets, messageText);
    }
    // getResourceName turns the unmatched ID into a name for the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
