/*
 * Binds the text message row layout to typed fields: a CardView root that also serves as
 * messageContent, a blur view, the text view, and a link preview group made of a shimmer
 * container, an image, an overlay, a play icon and a title button. The two inflate overloads
 * inflate the layout and pass it to bind, which may also be called directly on an existing view.
 * bind looks up the seven children in a fixed order, writing each id before its lookup so that the
 * first one absent is the one named in the thrown NullPointerException.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import eightbitlab.com.blurview.BlurView;

import im.crisp.app.R;

public final class RowConversationMessageContentTextBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; messageContent refers to the same CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final CardView messageContent;

  @NonNull
  public final ShimmerFrameLayout previewEmbed;

  @NonNull
  public final ShapeableImageView previewEmbedImage;

  @NonNull
  public final ShapeableImageView previewEmbedOverlay;

  @NonNull
  public final AppCompatImageView previewEmbedPlay;

  @NonNull
  public final MaterialButton previewTitle;

  @NonNull
  public final MaterialTextView textMessage;

  private RowConversationMessageContentTextBinding(@NonNull CardView rootView,
      @NonNull BlurView blurView, @NonNull CardView messageContent,
      @NonNull ShimmerFrameLayout previewEmbed, @NonNull ShapeableImageView previewEmbedImage,
      @NonNull ShapeableImageView previewEmbedOverlay,
      @NonNull AppCompatImageView previewEmbedPlay, @NonNull MaterialButton previewTitle,
      @NonNull MaterialTextView textMessage) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.messageContent = messageContent;
    this.previewEmbed = previewEmbed;
    this.previewEmbedImage = previewEmbedImage;
    this.previewEmbedOverlay = previewEmbedOverlay;
    this.previewEmbedPlay = previewEmbedPlay;
    this.previewTitle = previewTitle;
    this.textMessage = textMessage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMessageContentTextBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMessageContentTextBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so the parent only shapes layout params; addView then attaches
    // it when asked, and throws if parent is null.
    View root = inflater.inflate(R.layout.row_conversation_message_content_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMessageContentTextBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.blur_view;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      // Taken from the root by cast rather than by search, so a non-CardView root fails here with
      // ClassCastException before any preview lookup runs.
      CardView messageContent = (CardView) rootView;

      // The preview lookups run before text_message, so when both a preview child and the text
      // view are absent, only the preview id is reported.
      id = R.id.preview_embed;
      ShimmerFrameLayout previewEmbed = ViewBindings.findChildViewById(rootView, id);
      if (previewEmbed == null) {
        break missingId;
      }

      id = R.id.preview_embed_image;
      ShapeableImageView previewEmbedImage = ViewBindings.findChildViewById(rootView, id);
      if (previewEmbedImage == null) {
        break missingId;
      }

      id = R.id.preview_embed_overlay;
      ShapeableImageView previewEmbedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (previewEmbedOverlay == null) {
        break missingId;
      }

      id = R.id.preview_embed_play;
      AppCompatImageView previewEmbedPlay = ViewBindings.findChildViewById(rootView, id);
      if (previewEmbedPlay == null) {
        break missingId;
      }

      id = R.id.preview_title;
      MaterialButton previewTitle = ViewBindings.findChildViewById(rootView, id);
      if (previewTitle == null) {
        break missingId;
      }

      id = R.id.text_message;
      // A view with this id but of another type fails the assignment with ClassCastException
      // rather than reaching the missing-id path.
      MaterialTextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      return new RowConversationMessageContentTextBinding((CardView) rootView, blurView,
          messageContent, previewEmbed, previewEmbedImage, previewEmbedOverlay, previewEmbedPlay,
          previewTitle, textMessage);
    }
    // getResourceName turns the stored id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
