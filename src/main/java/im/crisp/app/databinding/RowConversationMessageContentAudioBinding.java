/*
 * Binds the row_conversation_message_content_audio layout to typed, non-null fields for a
 * checkbox, a linear progress indicator, a text view, their containing layout, a blur view and the
 * root card. Either inflate overload builds the tree and calls bind. bind resolves each child by
 * ID once and fails fast if any is absent. The root CardView is exposed both through getRoot and
 * as messageContent.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import eightbitlab.com.blurview.BlurView;

import im.crisp.app.R;

public final class RowConversationMessageContentAudioBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayoutCompat audioContent;

  @NonNull
  public final AppCompatCheckBox audioControl;

  @NonNull
  public final LinearProgressIndicator audioProgress;

  @NonNull
  public final MaterialTextView audioTime;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final CardView messageContent;

  private RowConversationMessageContentAudioBinding(@NonNull CardView rootView,
      @NonNull LinearLayoutCompat audioContent, @NonNull AppCompatCheckBox audioControl,
      @NonNull LinearProgressIndicator audioProgress, @NonNull MaterialTextView audioTime,
      @NonNull BlurView blurView, @NonNull CardView messageContent) {
    this.rootView = rootView;
    this.audioContent = audioContent;
    this.audioControl = audioControl;
    this.audioProgress = audioProgress;
    this.audioTime = audioTime;
    this.blurView = blurView;
    this.messageContent = messageContent;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMessageContentAudioBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMessageContentAudioBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root, not parent. Attaching happens
    // below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.row_conversation_message_content_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMessageContentAudioBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in a fixed order, from audio_content through blur_view. The first one that
    // returns null breaks out with id still holding its ID, and no lookup after it is attempted.
    missingId: {
      id = R.id.audio_content;
      LinearLayoutCompat audioContent = ViewBindings.findChildViewById(rootView, id);
      if (audioContent == null) {
        break missingId;
      }

      id = R.id.audio_control;
      AppCompatCheckBox audioControl = ViewBindings.findChildViewById(rootView, id);
      if (audioControl == null) {
        break missingId;
      }

      id = R.id.audio_progress;
      LinearProgressIndicator audioProgress = ViewBindings.findChildViewById(rootView, id);
      if (audioProgress == null) {
        break missingId;
      }

      id = R.id.audio_time;
      MaterialTextView audioTime = ViewBindings.findChildViewById(rootView, id);
      if (audioTime == null) {
        break missingId;
      }

      id = R.id.blur_view;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      CardView messageContent = (CardView) rootView;

      return new RowConversationMessageContentAudioBinding((CardView) rootView, audioContent,
          audioControl, audioProgress, audioTime, blurView, messageContent);
    }
    // Only reached by a break. getResourceName converts the failing integer ID into its full
    // resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
