/*
 * Binds the conversation-commands bottom sheet and exposes its six required children with typed
 * access. inflate creates the tree from R.layout.bottomsheet_conversation_commands and always ends
 * in bind. bind resolves the children in a fixed order and either builds the holder or throws
 * naming the first absent id. Fields are final and set once in the private constructor, so a
 * returned binding never holds a null view.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class BottomsheetConversationCommandsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Final and set only by the constructor, like the other view fields; callers may change the
   * view's state but cannot swap the reference.
   */
  @NonNull
  public final MaterialTextView bottomsheetCommandsEmpty;

  @NonNull
  public final LinearLayoutCompat bottomsheetCommandsHelpdeskLocale;

  @NonNull
  public final ShapeableImageView bottomsheetCommandsHelpdeskLocaleFlag;

  @NonNull
  public final AppCompatImageView bottomsheetCommandsHelpdeskLocaleToggle;

  @NonNull
  public final RecyclerView bottomsheetCommandsRecycler;

  @NonNull
  public final MaterialTextView bottomsheetCommandsTitle;

  /**
   * Only bind calls this, and only after all six lookups return non-null views.
   */
  private BottomsheetConversationCommandsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView bottomsheetCommandsEmpty,
      @NonNull LinearLayoutCompat bottomsheetCommandsHelpdeskLocale,
      @NonNull ShapeableImageView bottomsheetCommandsHelpdeskLocaleFlag,
      @NonNull AppCompatImageView bottomsheetCommandsHelpdeskLocaleToggle,
      @NonNull RecyclerView bottomsheetCommandsRecycler,
      @NonNull MaterialTextView bottomsheetCommandsTitle) {
    this.rootView = rootView;
    this.bottomsheetCommandsEmpty = bottomsheetCommandsEmpty;
    this.bottomsheetCommandsHelpdeskLocale = bottomsheetCommandsHelpdeskLocale;
    this.bottomsheetCommandsHelpdeskLocaleFlag = bottomsheetCommandsHelpdeskLocaleFlag;
    this.bottomsheetCommandsHelpdeskLocaleToggle = bottomsheetCommandsHelpdeskLocaleToggle;
    this.bottomsheetCommandsRecycler = bottomsheetCommandsRecycler;
    this.bottomsheetCommandsTitle = bottomsheetCommandsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetConversationCommandsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached tree; the caller must add getRoot() to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetConversationCommandsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are resolved; attaching is done
    // separately below so the returned root is the layout's own LinearLayout.
    View root = inflater.inflate(R.layout.bottomsheet_conversation_commands, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetConversationCommandsBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then names it in the error.
    int id;
    // The block is left either by the return inside it or by a break; only a break reaches the
    // throw.
    missingId: {
      id = R.id.bottomsheet_commands_empty;
      MaterialTextView bottomsheetCommandsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetCommandsEmpty == null) {
        break missingId;
      }

      id = R.id.bottomsheet_commands_helpdesk_locale;
      LinearLayoutCompat bottomsheetCommandsHelpdeskLocale = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetCommandsHelpdeskLocale == null) {
        break missingId;
      }

      id = R.id.bottomsheet_commands_helpdesk_locale_flag;
      // Assigning to ShapeableImageView casts the generic result, so a plain ImageView under this
      // id would fail with ClassCastException rather than the message below.
      ShapeableImageView bottomsheetCommandsHelpdeskLocaleFlag = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetCommandsHelpdeskLocaleFlag == null) {
        break missingId;
      }

      id = R.id.bottomsheet_commands_helpdesk_locale_toggle;
      AppCompatImageView bottomsheetCommandsHelpdeskLocaleToggle = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetCommandsHelpdeskLocaleToggle == null) {
        break missingId;
      }

      id = R.id.bottomsheet_commands_recycler;
      RecyclerView bottomsheetCommandsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetCommandsRecycler == null) {
        break missingId;
      }

      id = R.id.bottomsheet_commands_title;
      MaterialTextView bottomsheetCommandsTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetCommandsTitle == null) {
        break missingId;
      }

      // Casting to LinearLayout means a root of any other class fails here even when all children
      // were found.
      return new BottomsheetConversationCommandsBinding((LinearLayout) rootView,
          bottomsheetCommandsEmpty, bottomsheetCommandsHelpdeskLocale,
          bottomsheetCommandsHelpdeskLocaleFlag, bottomsheetCommandsHelpdeskLocaleToggle,
          bottomsheetCommandsRecycler, bottomsheetCommandsTitle);
    }
    // The first missing id in lookup order is reported. If both the recycler and the title are
    // absent, id still holds bottomsheet_commands_recycler, because the break happens before the
    // title lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
