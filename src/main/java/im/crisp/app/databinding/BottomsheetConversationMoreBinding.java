/*
 * Holds typed references to the nine required views of the conversation "more" bottom sheet, whose
 * root is a NestedScrollView. Each path into the class goes inflate, then bind, then the private
 * constructor. bind checks each id in a fixed order and stops at the first one missing, then
 * throws with that id's resource name. Callers read the buttons, the audio container and the
 * progress indicator through the public final fields and the scroll root through getRoot.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import im.crisp.app.R;

public final class BottomsheetConversationMoreBinding implements ViewBinding {
  /**
   * Typed as NestedScrollView so getRoot returns the scroll container without a cast at the call
   * site.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearProgressIndicator audioProgress;

  @NonNull
  public final AppCompatButton audioRecord;

  @NonNull
  public final LinearLayoutCompat bottomsheetMoreButtonAudio;

  @NonNull
  public final AppCompatButton bottomsheetMoreButtonEdit;

  @NonNull
  public final AppCompatButton bottomsheetMoreButtonHelpdesk;

  @NonNull
  public final AppCompatButton bottomsheetMoreButtonNote;

  @NonNull
  public final AppCompatButton bottomsheetMoreButtonReminder;

  @NonNull
  public final AppCompatButton bottomsheetMoreButtonReply;

  @NonNull
  public final AppCompatButton bottomsheetMoreButtonShortcut;

  /**
   * Private so that a binding can exist only after bind has confirmed all nine views.
   */
  private BottomsheetConversationMoreBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearProgressIndicator audioProgress, @NonNull AppCompatButton audioRecord,
      @NonNull LinearLayoutCompat bottomsheetMoreButtonAudio,
      @NonNull AppCompatButton bottomsheetMoreButtonEdit,
      @NonNull AppCompatButton bottomsheetMoreButtonHelpdesk,
      @NonNull AppCompatButton bottomsheetMoreButtonNote,
      @NonNull AppCompatButton bottomsheetMoreButtonReminder,
      @NonNull AppCompatButton bottomsheetMoreButtonReply,
      @NonNull AppCompatButton bottomsheetMoreButtonShortcut) {
    this.rootView = rootView;
    this.audioProgress = audioProgress;
    this.audioRecord = audioRecord;
    this.bottomsheetMoreButtonAudio = bottomsheetMoreButtonAudio;
    this.bottomsheetMoreButtonEdit = bottomsheetMoreButtonEdit;
    this.bottomsheetMoreButtonHelpdesk = bottomsheetMoreButtonHelpdesk;
    this.bottomsheetMoreButtonNote = bottomsheetMoreButtonNote;
    this.bottomsheetMoreButtonReminder = bottomsheetMoreButtonReminder;
    this.bottomsheetMoreButtonReply = bottomsheetMoreButtonReply;
    this.bottomsheetMoreButtonShortcut = bottomsheetMoreButtonShortcut;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetConversationMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is neither attached nor given parent-derived LayoutParams here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetConversationMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; the flag below decides, so bind gets the
    // NestedScrollView root either way.
    View root = inflater.inflate(R.layout.bottomsheet_conversation_more, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetConversationMoreBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then names it in the error.
    int id;
    // Each lookup sets id before searching, so when a break leaves the block, id still holds the
    // view that was not found.
    missingId: {
      id = R.id.audio_progress;
      // audio_progress is checked first, so it is the one reported when the whole layout is wrong.
      LinearProgressIndicator audioProgress = ViewBindings.findChildViewById(rootView, id);
      if (audioProgress == null) {
        break missingId;
      }

      id = R.id.audio_record;
      AppCompatButton audioRecord = ViewBindings.findChildViewById(rootView, id);
      if (audioRecord == null) {
        break missingId;
      }

      id = R.id.bottomsheet_more_button_audio;
      // This container is cast to LinearLayoutCompat, so a different view type under the id throws
      // ClassCastException instead of the missing-view error.
      LinearLayoutCompat bottomsheetMoreButtonAudio = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetMoreButtonAudio == null) {
        break missingId;
      }

      id = R.id.bottomsheet_more_button_edit;
      AppCompatButton bottomsheetMoreButtonEdit = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetMoreButtonEdit == null) {
        break missingId;
      }

      id = R.id.bottomsheet_more_button_helpdesk;
      AppCompatButton bottomsheetMoreButtonHelpdesk = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetMoreButtonHelpdesk == null) {
        break missingId;
      }

      id = R.id.bottomsheet_more_button_note;
      AppCompatButton bottomsheetMoreButtonNote = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetMoreButtonNote == null) {
        break missingId;
      }

      id = R.id.bottomsheet_more_button_reminder;
      AppCompatButton bottomsheetMoreButtonReminder = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetMoreButtonReminder == null) {
        break missingId;
      }

      id = R.id.bottomsheet_more_button_reply;
      AppCompatButton bottomsheetMoreButtonReply = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetMoreButtonReply == null) {
        break missingId;
      }

      id = R.id.bottomsheet_more_button_shortcut;
      AppCompatButton bottomsheetMoreButtonShortcut = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetMoreButtonShortcut == null) {
        break missingId;
      }

      // The NestedScrollView cast fails with ClassCastException if bind is given any other root.
      return new BottomsheetConversationMoreBinding((NestedScrollView) rootView, audioProgress,
          audioRecord, bottomsheetMoreButtonAudio, bottomsheetMoreButtonEdit,
          bottomsheetMoreButtonHelpdesk, bottomsheetMoreButtonNote, bottomsheetMoreButtonReminder,
          bottomsheetMoreButtonReply, bottomsheetMoreButtonShortcut);
    }
    // Example: with audio_record absent, the break leaves id at R.id.audio_record, and the message
    // ends with "im.crisp.app:id/audio_record".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning a partial binding keeps every field non-null for callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
