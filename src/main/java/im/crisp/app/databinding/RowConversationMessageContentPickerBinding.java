/*
 * Binds the picker row layout to typed fields. inflate builds the view tree and hands it to bind,
 * which finds the blur view, recycler and title beneath a CardView root and stores them in final
 * fields. bind can also be called on its own for a view inflated elsewhere. Children are checked
 * in a fixed order, and the first absent one ends the search with a NullPointerException naming
 * its resource, so any later absent ones go unreported.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import eightbitlab.com.blurview.BlurView;

import im.crisp.app.R;

public final class RowConversationMessageContentPickerBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; it is the same object stored in messageContent.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final CardView messageContent;

  @NonNull
  public final RecyclerView pickerRecycler;

  @NonNull
  public final MaterialTextView pickerTitle;

  private RowConversationMessageContentPickerBinding(@NonNull CardView rootView,
      @NonNull BlurView blurView, @NonNull CardView messageContent,
      @NonNull RecyclerView pickerRecycler, @NonNull MaterialTextView pickerTitle) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.messageContent = messageContent;
    this.pickerRecycler = pickerRecycler;
    this.pickerTitle = pickerTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationMessageContentPickerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationMessageContentPickerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with false so it only lends layout params; attaching is left to
    // addView, which fails if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.row_conversation_message_content_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationMessageContentPickerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.blur_view;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      // The root itself serves as messageContent, so no lookup or break is needed; a root that is
      // not a CardView fails here with ClassCastException instead.
      CardView messageContent = (CardView) rootView;

      id = R.id.picker_recycler;
      RecyclerView pickerRecycler = ViewBindings.findChildViewById(rootView, id);
      if (pickerRecycler == null) {
        break missingId;
      }

      id = R.id.picker_title;
      MaterialTextView pickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (pickerTitle == null) {
        break missingId;
      }

      return new RowConversationMessageContentPickerBinding((CardView) rootView, blurView,
          messageContent, pickerRecycler, pickerTitle);
    }
    // id still holds the lookup that failed, for example R.id.picker_title when only the title is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
