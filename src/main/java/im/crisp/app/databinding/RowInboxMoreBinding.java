/*
 * Binds the row_inbox_more layout. inflate creates the tree and passes its LinearLayoutCompat root
 * to bind. bind finds four required children by id in a fixed order and throws on the first
 * missing one, naming its resource. The result exposes those children as final fields and the root
 * through getRoot.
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

public final class RowInboxMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * A separate LinearLayoutCompat found by R.id.inbox_more under the root. It is not the root,
   * even though both have the same class.
   */
  @NonNull
  public final LinearLayoutCompat inboxMore;

  @NonNull
  public final View inboxMoreDivider;

  @NonNull
  public final AppCompatImageView inboxMoreIcon;

  @NonNull
  public final MaterialTextView inboxMoreText;

  private RowInboxMoreBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat inboxMore, @NonNull View inboxMoreDivider,
      @NonNull AppCompatImageView inboxMoreIcon, @NonNull MaterialTextView inboxMoreText) {
    this.rootView = rootView;
    this.inboxMore = inboxMore;
    this.inboxMoreDivider = inboxMoreDivider;
    this.inboxMoreIcon = inboxMoreIcon;
    this.inboxMoreText = inboxMoreText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RowInboxMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowInboxMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root as the inflated view for bind. parent, when given, only
    // supplies layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.row_inbox_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowInboxMoreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so a layout that lacks both inbox_more and inbox_more_text reports
      // inbox_more.
      id = R.id.inbox_more;
      LinearLayoutCompat inboxMore = ViewBindings.findChildViewById(rootView, id);
      if (inboxMore == null) {
        break missingId;
      }

      id = R.id.inbox_more_divider;
      View inboxMoreDivider = ViewBindings.findChildViewById(rootView, id);
      if (inboxMoreDivider == null) {
        break missingId;
      }

      id = R.id.inbox_more_icon;
      AppCompatImageView inboxMoreIcon = ViewBindings.findChildViewById(rootView, id);
      if (inboxMoreIcon == null) {
        break missingId;
      }

      id = R.id.inbox_more_text;
      MaterialTextView inboxMoreText = ViewBindings.findChildViewById(rootView, id);
      if (inboxMoreText == null) {
        break missingId;
      }

      // The root cast comes last, so a root of another class throws ClassCastException only after
      // all four children were found.
      return new RowInboxMoreBinding((LinearLayoutCompat) rootView, inboxMore, inboxMoreDivider,
          inboxMoreIcon, inboxMoreText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
