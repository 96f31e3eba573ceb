/*
 * Binds the row_conversation_livetranslate layout, which has a linear-layout root. Under it are a
 * flag image, a language text view and an image view with the selected id. inflate creates the row
 * and hands it to bind. bind finds the three children by id in the order flag, language, selected
 * and throws naming the first missing one. The resulting holder is immutable.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

public final class RowConversationLivetranslateBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView flag;

  @NonNull
  public final MaterialTextView language;

  /**
   * Same AppCompatImageView type as flag, so only the id tells the two apart. Swapping their ids
   * in the layout would swap the fields without any error.
   */
  @NonNull
  public final AppCompatImageView selected;

  private RowConversationLivetranslateBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView flag, @NonNull MaterialTextView language,
      @NonNull AppCompatImageView selected) {
    this.rootView = rootView;
    this.flag = flag;
    this.language = language;
    this.selected = selected;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConversationLivetranslateBinding inflate(@NonNull LayoutInflater inflater) {
    // No container, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConversationLivetranslateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent here only supplies layout params. Attaching happens below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.row_conversation_livetranslate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConversationLivetranslateBinding bind(@NonNull View rootView) {
    int id;
    // If flag is found but language is not, id is language at the break and the later selected
    // lookup never runs.
    missingId: {
      id = R.id.flag;
      AppCompatImageView flag = ViewBindings.findChildViewById(rootView, id);
      if (flag == null) {
        break missingId;
      }

      id = R.id.language;
      MaterialTextView language = ViewBindings.findChildViewById(rootView, id);
      if (language == null) {
        break missingId;
      }

      id = R.id.selected;
      AppCompatImageView selected = ViewBindings.findChildViewById(rootView, id);
      if (selected == null) {
        break missingId;
      }

      // The root is cast last, so a root of the wrong type is reported only when all children
      // exist.
      return new RowConversationLivetranslateBinding((LinearLayoutCompat) rootView, flag, language,
          selected);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
